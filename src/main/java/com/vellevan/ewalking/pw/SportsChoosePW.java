/*
 * Shows a drop-down list of sports under an anchor view, with the user's favourite sports moved to
 * the top, and reports the tapped sport through SportsListner. changeSort reorders the caller's
 * sportsTypes list in place before the adapter is built, so the list shown, the list indexed on
 * click and the caller's list are one object. The popup is created only while window is null and
 * never reset, so one instance shows it once. Tapping the header closes it without a callback.
 */
package com.vellevan.ewalking.pw;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.SportsChooseAdapter;
import com.vellevan.ewalking.util.SportsTypeUtil;

import java.util.List;

public class SportsChoosePW {

    private PopupWindow window;
    private ListView addSportsLv;
    private SportsChooseAdapter adapter;

    public void showSportsChoosePw( final List<SportsTypeUtil.SportsTypeXml> favSports, final List<SportsTypeUtil.SportsTypeXml> sportsTypes, View autoView,
                                   View parent,View heightView, Activity context, final SportsListner listener) {

        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.add_sports_popu_type, null);
            addSportsLv = (ListView) view.findViewById(R.id.add_sports_lv);

            // This must run before the adapter is created, so that the rows and
            // sportsTypes.get(position) in the click handler follow the same order. It also
            // changes the caller's list.
            changeSort(favSports, sportsTypes);
            adapter = new SportsChooseAdapter(context, sportsTypes);
            addSportsLv.setAdapter(adapter);
            // The width follows parent, while the drop-down position follows autoView, so the two
            // views can differ.
            int dialog_width = parent.getWidth();
            // The height is heightView's height plus 3 pixels. For example, 400 gives 403. A view
            // not yet laid out gives just 3.
            int dialog_height = heightView.getHeight()+3;

            window = new PopupWindow(view, dialog_width, dialog_height, true);
            window.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.sports_type_bg));

            window.setAnimationStyle(R.style.PopupAnimation);

            addSportsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                /**
                 * @param parent 定义被单击的列表项位于的 AdapterView
                 * @param view 在视图中显示被单击的项
                 * @param position 在适配器中该项的位置
                 * @param id 要单击的行的 ID
                 */
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    window.dismiss();
                    if (listener!=null){
                        listener.sportsChooseSelected(sportsTypes.get(position));
                    }
                }
            });

            // Tapping the title row only dismisses the popup, and the listener is not told.
            RelativeLayout title_choose = (RelativeLayout)view.findViewById(R.id.title_choose);
            title_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                }
            });
            window.showAsDropDown(autoView, 0, 0);
        }
    }

    /**
     * The first loop runs backwards, so remove(i) never shifts entries not yet visited. It drops
     * every sport whose getType() equals a favourite's type, and getType() must be non-null. The
     * second loop inserts the favourites at index 0 from last to first, so they end up in their
     * original order. For example, sports [A,B,C,D] with favourites [C,A] become [B,D], then
     * [A,B,D], then [C,A,B,D]. A favourite absent from sportsTypes is still added.
     */
    private static void changeSort(List<SportsTypeUtil.SportsTypeXml> favSports, List<SportsTypeUtil.SportsTypeXml> sportsTypes){  //根据以选择的运动对所有运动进行排序
        for (int i=sportsTypes.size()-1;i>=0;i--){
            for (int j = 0; j<favSports.size(); j++){
                if (sportsTypes.get(i).getType().equals(favSports.get(j).getType())){
                    sportsTypes.remove(i);
                    break;
                }
            }
        }
        for (int i = favSports.size()-1;i>=0;i--){
            sportsTypes.add(0,favSports.get(i));
        }
    }

    public interface SportsListner{
        void sportsChooseSelected(SportsTypeUtil.SportsTypeXml sports);
    }
}
