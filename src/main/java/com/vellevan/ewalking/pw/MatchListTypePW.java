/*
 * Shows a drop-down list of match types under an anchor view and reports the tapped one through
 * Ilistener. The popup is built only while window is null and window is never cleared, so each
 * instance shows its list once. The header shows the currently selected type. Popup height is
 * picked from dimension resources according to how many types are passed.
 */
package com.vellevan.ewalking.pw;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.RankTypeChooseAdapter;
import com.vellevan.ewalking.entity.MatchTypes;

import java.util.List;

public class MatchListTypePW {
	private PopupWindow window;
	private ListView rankTypeLv;
	private RankTypeChooseAdapter adapter;

	public void showPopuW(Activity context, MatchTypes selected,
			View autoView, final List<MatchTypes> rankTypes,
			final Ilistener listener) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.activity_rank_type_choose,
					null);
			TextView type_choose = (TextView) view
					.findViewById(R.id.type_choose);
			// selected must be non-null, because its value becomes the header text.
			type_choose.setText(selected.getValue());
			rankTypeLv = (ListView) view.findViewById(R.id.rank_type_choose);
			adapter = new RankTypeChooseAdapter(context, rankTypes);
			rankTypeLv.setAdapter(adapter);
			// The width matches the anchor. An anchor that has not been laid out yet reports 0,
			// which gives a zero-width popup.
			int dialog_width = autoView.getWidth();
			int dialog_height;
			// Height is chosen by list size. Six items use the "six" height and five items use the
			// "five" height. Any other count, such as 4 or 7, falls back to the default height.
			if (rankTypes.size() == 6) {
				dialog_height = context.getResources().getDimensionPixelSize(
						R.dimen.match_type_pw_height_six);
			} else if (rankTypes.size() == 5) {
				dialog_height = context.getResources().getDimensionPixelSize(
						R.dimen.match_type_pw_height_five);
			} else {
				dialog_height = context.getResources().getDimensionPixelSize(
						R.dimen.match_type_pw_height);
			}
			
			window = new PopupWindow(view, dialog_width, dialog_height, true);
			window.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.rank_type_bg));

			window.setAnimationStyle(R.style.PopupAnimation);
			rankTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				/**
				 * @param parent
				 *            定义被单击的列表项位于的 AdapterView
				 * @param view
				 *            在视图中显示被单击的项
				 * @param position
				 *            在适配器中该项的位置
				 * @param id
				 *            要单击的行的 ID
				 */
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The popup closes before the listener gets rankTypes.get(position). Position
					// matches the list index because the adapter was given this same list.
					window.dismiss();
					if (listener != null) {
						listener.onMatchTypeSelected(rankTypes.get(position));
					}
				}
			});

			// The popup drops down directly below autoView, with its left edge aligned and no
			// offset.
			window.showAsDropDown(autoView, 0, 0);
		}
	}
	
	public interface Ilistener{
		public void onMatchTypeSelected(MatchTypes rankType);
	}
}
