/*
 * Binds today's ranking to a plain list: each row shows its position plus one as the rank, then
 * the name and match_avg, in columns sized as multiples of widthScreen. The row whose id, as a
 * string, equals Constants.uid is tinted, and the other rows are reset to white because views are
 * recycled. The list is swapped as a whole through setMatchTodayList and shows once the caller
 * notifies the adapter.
 */
package com.vellevan.ewalking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.MatchRankActivity;
import com.vellevan.ewalking.model.net.MatchRankTodayResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞赛排行
 */
public class MatchRankTodayListAdapter extends BaseAdapter {

	private List<MatchRankTodayResponse.MatchRankToday> matchTodayList = new ArrayList<MatchRankTodayResponse.MatchRankToday>();
	private MatchRankActivity activity;

	private int widthScreen;

	public MatchRankTodayListAdapter(MatchRankActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return matchTodayList.size();
	}

	@Override
	public MatchRankTodayResponse.MatchRankToday getItem(int position) {
		return matchTodayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0; nothing in this adapter keys on item ids.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_match_rank_today_item,
					parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		MatchRankTodayResponse.MatchRankToday matchRankToady = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The rank is the list position, so the list has to arrive already in rank order.
		holder.tvIndex.setText(position + 1 + "");
		holder.tvName.setText(matchRankToady.getName());
		holder.tvStepNumber.setText(matchRankToady.getMatch_avg());

		// Widths are 1.0, 1.4 and 0.9 times widthScreen, which has to be set before drawing, since
		// the default 0 gives zero-width columns.
		holder.tvIndex.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScreen * 1.0), LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.tvName.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScreen * 1.4), LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.tvStepNumber.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScreen * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT));

		//判断是否是我的
		String identifier = Constants.uid ;
		// getId goes through String.valueOf because uid is held as a string.
		if(identifier != null && identifier.equals(String.valueOf( matchRankToady.getId()))){
			convertView.setBackgroundColor(0xffffdfbf) ;
		}else{
			convertView.setBackgroundColor(0xffffffff) ;
		}
		return convertView;
	}

	public List<MatchRankTodayResponse.MatchRankToday> getMatchTodayList() {
		return matchTodayList;
	}

	public void setMatchTodayList(List<MatchRankTodayResponse.MatchRankToday> matchTodayList) {
		this.matchTodayList = matchTodayList;
	}

	public void setWidthScreen(int widthScreen) {
		this.widthScreen = widthScreen;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvIndex;
		TextView tvStepNumber;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.name_tv);
			tvIndex = (TextView) convertView.findViewById(R.id.index_tv);
			tvStepNumber = (TextView) convertView.findViewById(R.id.stepnumber_tv);
		}
	}

}
