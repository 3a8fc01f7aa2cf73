/*
 * Shows a popup centred in the window that lists provinces and reports the tapped one through
 * LocationListner. The popup, list view and adapter are created on the first call and kept in
 * fields. window is assigned only inside the null check and never cleared, so a given instance
 * builds and shows its popup at most once.
 */
package com.vellevan.ewalking.pw;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.EditPersonDataActivity;
import com.vellevan.ewalking.adapter.LocationChooseAdapter;

import java.util.List;

public class LocationChoosePW {

    private PopupWindow window;
    private ListView locationLv;
    private LocationChooseAdapter adapter;

    public void showLocationChoosePw(final List<EditPersonDataActivity.Province> provinces, View parent, Activity activity, final LocationListner listener){

        // Every step, including showing the popup, sits inside this check. Once window is set,
        // later calls on the same instance do nothing.
        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.add_sports_popu_type, null);
            TextView type_choose = (TextView) view.findViewById(R.id.sports_or_location);
            // This reuses the add-sports popup layout, with its title text replaced by "请选择".
            type_choose.setText("请选择");

            locationLv = (ListView) view.findViewById(R.id.add_sports_lv);
            // The adapter receives the same list that the click handler indexes. Row position
            // therefore maps directly to provinces.get(position), and the list must not change
            // while the popup is open.
            adapter = new LocationChooseAdapter(activity, provinces);
            locationLv.setAdapter(adapter);
            int location_width = activity.getResources().getDimensionPixelSize(R.dimen.popu_widht);
            int location_height = activity.getResources().getDimensionPixelSize(R.dimen.popu_height);

            // The size comes from fixed dimension resources, not from any view. Passing true makes
            // the popup focusable.
            window = new PopupWindow(view, location_width, location_height, true);
            window.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.sports_type_bg));

            window.setAnimationStyle(R.style.PopupAnimation);

            locationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                /**
                 * @param parent 定义被单击的列表项位于的 AdapterView
                 * @param view 在视图中显示被单击的项
                 * @param position 在适配器中该项的位置
                 * @param id 要单击的行的 ID
                 */
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The popup is dismissed before the listener runs. With a null listener, a tap
                    // only closes it.
                    window.dismiss();
                    if (listener != null) {
                        listener.locationChooseSelected(provinces.get(position));
                    }
                }
            });


            // Gravity.CENTER with zero offsets centres the popup in the window that holds parent,
            // wherever parent itself sits.
            window.showAtLocation(parent, Gravity.CENTER, 0, 0);

        }
    }

    public interface LocationListner {
        void locationChooseSelected(EditPersonDataActivity.Province p);
    }
}
