/*
 * Shows a ranking as an expandable list in which each row can open one child: a bar chart of that
 * row's daily pace over the last seven days. Tapping a closed row collapses the last opened one,
 * and getSportsOneWeekData then asks APIManager for the row's week. On a non-empty reply the week
 * is stored in matchCounts, keyed by the row object, and the row is expanded, so each expand
 * through this path closes the previous one. getChildrenCount reports a child only once that cache
 * holds data, and getChildView draws from it. Row and chart are tinted when their id matches the
 * user id, or the user's group id for the "group_in_comp" type.
 */
package com.vellevan.ewalking.adapter;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.MatchRankActivity;
import com.vellevan.ewalking.entity.MatchTypes;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.MatchRankItemRequest;
import com.vellevan.ewalking.model.net.MatchRankItemResponse;
import com.vellevan.ewalking.model.net.MatchRankResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import totem.util.LogUtil;

public class MatchRankAdapter extends BaseExpandableListAdapter {
	public static final String TAG = "MatchRankAdapter";

	/**
	 * Rows shown as groups; getMatchDatas hands out this same list, so callers fill it and then
	 * call notifyDataSetChanged.
	 */
	private List<MatchRankResponse.MatchData> matchDatas = new ArrayList<>();

	private ExpandableListView lv;
	private MatchRankActivity context;

	/**
	 * Index of the group last expanded by a successful fetch, or -1 before any; it is not cleared
	 * on collapse, and collapsing a group that is already closed does nothing, so a stale value
	 * only repeats a no-op collapse.
	 */
	private int groupExpandPosition = -1;

	//保存每个group子类的日周期运动数据
	private Map<MatchRankResponse.MatchData, List<MatchRankItemResponse.MatchCount>> matchCounts = new HashMap<>();

	/**
	 * Unit width for the group row columns, set through setWidthScreen; each column gets a
	 * multiple of it, so it has to be set before rows are drawn, as the default 0 gives zero-width
	 * columns.
	 */
	private int widthScreen;
	/**
	 * When false, getGroupView hides the organisation/group name column with GONE, so it takes no
	 * space.
	 */
	private boolean showFlag;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has at most one child, so childPosition is ignored and the group's whole
		// cached week list is returned.
		return matchCounts.get(matchDatas.get(groupPosition)) ;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	@SuppressLint("NewApi")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_rank_match_childitem, null);
			ViewItemHolder itemHolder = new ViewItemHolder(convertView);
			convertView.setTag(itemHolder);
		}

		ViewItemHolder itemHolder = (ViewItemHolder) convertView.getTag();
		MatchRankResponse.MatchData matchData = matchDatas.get(groupPosition);

		//找出最大的Pace值，用于计算长条高度
		String maxPace = "0";
		// Every pace goes through Integer.parseInt, so a non-numeric pace throws
		// NumberFormatException; starting from "0" keeps the max at 0 for an all-zero week, which
		// getImageViewHeight still turns into a scale of 100.
		for(MatchRankItemResponse.MatchCount matchCount : matchCounts.get(matchData)){
			if(Integer.parseInt(matchCount.getPace()) > Integer.parseInt(maxPace)){
				maxPace = matchCount.getPace();
			}
		}

		// A recycled child view still holds the bars of its previous bind, so both rows are
		// emptied before one date label and one bar are rebuilt per entry.
		itemHolder.imageLayout.removeAllViews();
		itemHolder.dateLayout.removeAllViews();

		for(MatchRankItemResponse.MatchCount matchCount : matchCounts.get(matchData)){

			TextView textView = new TextView(context);

			//日历时间
			try {
				// Server dates arrive as yyyy-MM-dd and are shown as MM-dd; if parsing fails the
				// label stays empty but the bar is still added, so columns stay aligned.
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(matchCount.getDate());
				String viewText  = new SimpleDateFormat("MM-dd").format(date);
				textView.setText(viewText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 12);
			textView.setGravity(Gravity.CENTER);
			// Each column is one eighth of Constants.screenWidth minus one pixel, and label and
			// bar get the same width so each date sits under its bar.
			textView.setLayoutParams(new LinearLayout.LayoutParams(Constants.screenWidth/8 -1,  LinearLayout.LayoutParams.WRAP_CONTENT));
			itemHolder.dateLayout.addView(textView);

			View histogramImageView = LayoutInflater.from(context).inflate(R.layout.activity_rank_histogram, null);
			histogramImageView.setLayoutParams(new LinearLayout.LayoutParams(Constants.screenWidth/8 -1,  LinearLayout.LayoutParams.WRAP_CONTENT));

			ImageView imageView = (ImageView) histogramImageView.findViewById(R.id.histogram_image);
			TextView hisText = (TextView)histogramImageView.findViewById(R.id.pace_text);

			// Bars scale against a rounded-up axis maximum: with a top pace of 2345 the axis is
			// 3000, so that pace gets 2345*100/3000 = 78 px and a pace of 600 gets 20 px; heights
			// stay within 100 px.
			int maxData = getImageViewHeight(Integer.parseInt(maxPace));
			int height = Integer.parseInt(matchCount.getPace()) * 100 / maxData;

			int width = context.getResources().getDimensionPixelSize(R.dimen.rank_icon_width);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			hisText.setText(matchCount.getPace());
			itemHolder.imageLayout.addView(histogramImageView);
		}

		convertView.setClickable(false);

		//判断是否是我的选项
		String identifier = Constants.uid ;
		// For the "group_in_comp" type the rows are groups, so the user's group id is matched
		// instead of the user id.
		if(selectedMatchType.getKey() != null && selectedMatchType.getKey().equals("group_in_comp")){
			identifier = Constants.userInfo.getGroup_id() ;
		}
		// Both colours are set explicitly because a converted view keeps the previous row's
		// background.
		if(identifier != null && identifier.equals(matchData.getId())){
			convertView.setBackgroundColor(0xffffdfbf) ;
		}else{
			convertView.setBackgroundColor(0xffffffff) ;
		}
		return convertView;
	}

	//根据最大的Pace值  计算Y轴的最大标刻
	private int getImageViewHeight(int  maxPace){

		// Rounds the largest pace up to the next hundred or thousand strictly above it, giving the
		// chart's full scale: 450 gives 500, 1000 gives 1100 (it is not over 1000), 2000 gives
		// 3000, and anything up to 100, 0 included, keeps 100.
		int imageViewHeight = 100;
		if(maxPace > 1000){
			imageViewHeight = (maxPace/1000 + 1) * 1000 ;
		}else if(maxPace > 100){
			imageViewHeight = (maxPace/100 + 1) * 100 ;
		}else if(maxPace > 100){
			imageViewHeight = 0 ;
		}
		return imageViewHeight;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0 ;
		// Returns 0 for an out-of-range position and for a group whose week has not been fetched
		// yet, so expanding before the fetch returns shows nothing.
		if( matchDatas.size() >= groupPosition + 1){
			List<MatchRankItemResponse.MatchCount> matchCount = matchCounts.get(matchDatas.get(groupPosition)) ;
			if( matchCount != null){
				count = 1 ;
			}
		}
		return count ;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return matchDatas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return matchDatas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The row's own object, as the charts are kept by it: a reloaded list keeps no group open.
		return System.identityHashCode(matchDatas.get(groupPosition));
	}

	/**
	 * Binds one ranking row: rank, name, average and rate text, the arrow for its expanded state,
	 * the highlight and the tap handler.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
							 ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_match_rank_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		final MatchRankResponse.MatchData md = matchDatas.get(groupPosition);

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.rankNum.setText(md.getRank());
		holder.rankName.setText(md.getName());

		// Column widths are fixed multiples of widthScreen (0.8, 1.2, 1.0, 1.0, 1.0) so every row
		// lines up with the others.
		holder.rankNum.setLayoutParams(new LinearLayout.LayoutParams( (int) ( widthScreen * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.rankName.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScreen * 1.2), LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.rankInstatu.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScreen * 1.0), LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.rankSpc.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScreen * 1.0), LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.sRate.setLayoutParams(new LinearLayout.LayoutParams(widthScreen, LinearLayout.LayoutParams.WRAP_CONTENT));


		//设置个人的组织名   和   团体的群名
		if (selectedMatchType.getKey() != null && selectedMatchType.getKey().equals("friend")) {
			// "friend" rows show comp_name; every other type shows group_name in the same column.
			holder.rankInstatu.setText(md.getComp_name());
		} else {
			holder.rankInstatu.setText(md.getGroup_name());
		}
		holder.rankSpc.setText(md.getMatch_avg());
		holder.sRate.setText(md.getS_rate_int());
		if (isExpanded) {
			// Expanded rows show a down arrow and hide the separator so the row joins its chart
			// below.
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
			holder.seperator.setVisibility(View.INVISIBLE);
		} else {
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_right));
			holder.seperator.setVisibility(View.VISIBLE);
		}

		//判断是否是我的选项
		String identifier = Constants.uid ;
		if(selectedMatchType.getKey() != null &&  selectedMatchType.getKey().equals("group_in_comp")){
			identifier = Constants.userInfo.getGroup_id() ;
		}
		if(identifier != null && identifier.equals(md.getId())){
			convertView.setBackgroundColor(0xffffdfbf) ;
		}else{
			convertView.setBackgroundColor(0xffffffff) ;
		}

		//按showFlag显示或隐藏组织名
		if (showFlag) {
			holder.rankInstatu.setVisibility(View.VISIBLE);
		} else {
			holder.rankInstatu.setVisibility(View.GONE);
		}

		//设置group的点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 展开已经展开的group则收起，其他状态则展开
				if (isExpanded) {
					// isExpanded is captured at bind time; it stays current because each expand or
					// collapse rebinds the row and sets a new listener.
					lv.collapseGroup(groupPosition);
				} else {

					//当展开新一个 则自动关闭之前一个
					if(groupExpandPosition != -1){
						// The last opened group is closed before fetching, so an empty or failed
						// reply leaves none open.
						lv.collapseGroup(groupExpandPosition) ;
					}
					lv.setSelection(groupPosition) ;
					notifyDataSetChanged();
					// Expansion happens only in the success callback; the week is fetched again
					// even for a row already cached, so each open refreshes the chart.
					getSportsOneWeekData(groupPosition);
				}
			}
		});


		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group ids come from object identity and child ids from positions, so expanded state
		// follows the row object across notifyDataSetChanged rather than its position.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private MatchTypes selectedMatchType;
	private String currentMatchId ;

	/**
	 * currentMatchId is sent as the match id of every week request; selectedMatchType picks the
	 * request parameter and the highlight rule, and can be swapped later through
	 * setSelectedMatchType.
	 */
	public MatchRankAdapter(ExpandableListView lv, MatchRankActivity context, String currentMatchId,  MatchTypes selectedMatchType) {
		this.lv = lv;
		this.context = context;
		this.currentMatchId = currentMatchId ;
		this.selectedMatchType = selectedMatchType;
	}

	public void setSelectedMatchType(MatchTypes selectedMatchType){
		this.selectedMatchType = selectedMatchType;
	}

	public List<MatchRankResponse.MatchData> getMatchDatas() {
		return matchDatas;
	}

	public void setWidthScreen(int widthScreen) {
		this.widthScreen = widthScreen;
	}

	public void setShowFlag(boolean showFlag) {
		this.showFlag = showFlag;
	}

	//对每个Group 展开的Item 单击事件后需要去重新请求数据填充
	public void getSportsOneWeekData(final int groupPosition) {

		// The range runs from six days back through today inclusive, seven days in all, both ends
		// formatted yyyy-MM-dd in the device's default time zone.
		Calendar  calendar  = Calendar.getInstance() ;
		Calendar dayFrom= Calendar.getInstance();
		dayFrom.add(Calendar.DAY_OF_MONTH, - 6);

		// An index past the end of the list is only logged and no request is made.
		if(matchDatas.size() <  groupPosition + 1){
			LogUtil.dd(TAG ,  "数据异常索引超限") ;
		}else{
			final MatchRankResponse.MatchData matchData = matchDatas.get(groupPosition) ;
			// Read before the request so onStart shows a loading dialog only on a row's first
			// fetch; a refetch keeps the old chart without one.
			final List<MatchRankItemResponse.MatchCount> cachedCounts = matchCounts.get(matchData);
			MatchRankItemRequest  request = new MatchRankItemRequest() ;
			request.setUser_id(Constants.uid);
			request.setDayfrom(new SimpleDateFormat("yyyy-MM-dd").format(dayFrom.getTime())) ;
			request.setDayto(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
			request.setMid(currentMatchId) ;

			//判断是个人类型还是组织类型，按不同的参数请求数据
			switch (selectedMatchType.getType()) {
				// Type 1 sends the row id as cid, 2 as gid, 3 as uid; any other type sends none of
				// these, leaving only user, match and date range.
				case 1:
					request.setCid(matchDatas.get(groupPosition).getId());
					break;

				case 2:
					request.setGid(matchDatas.get(groupPosition).getId());
					break;

				case 3:
					request.setUid(matchDatas.get(groupPosition).getId());
					break;

			}
			LogUtil.dd(TAG, "单击Item展开图表  params ：  selectedMatchType = " + selectedMatchType.getKey() + "; cid = " + request.getCid() + "; gid = " + request.getGid() + ";uid = " + request.getUid());
			APIManager.matchRankItemData(request, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if (cachedCounts == null) {
						context.showLoading(R.string.loading);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The loading view is hidden here and again in onFailure whether or not it was
					// shown.
					context.hideLoading();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);

					LogUtil.dd(TAG, "单击Item展开图表  response content ：" + content);
					MatchRankItemResponse response = JSON.parseObject(content, MatchRankItemResponse.class);

					if (response.isSuccess()) {
						// A missing or empty list counts as failure: a toast is shown and the
						// group closed, and any older cached week is kept.
						if (response.getMatchCount() == null || response.getMatchCount().size() == 0) {
							context.showToast(R.string.loading_server_failure);
							lv.collapseGroup(groupPosition);

						} else {
							//插入 或 替换 新组数据的周期运动
							matchCounts.put(matchData, response.getMatchCount());
							// put replaces an older week for the same row object;
							// notifyDataSetChanged runs first so getChildrenCount already reports
							// 1 when expandGroup is called.
							notifyDataSetChanged();

							//互斥展开
							if(groupExpandPosition != -1){
								// Closes the group opened last, so expanding this one never leaves
								// two charts open from this path.
								lv.collapseGroup(groupExpandPosition) ;
							}

							lv.expandGroup(groupPosition);
							lv.setSelection(groupPosition) ;
							// Kept so the next expand knows which group to close.
							groupExpandPosition = groupPosition;
						}
					}else{
						// A reply that is not a success only closes the group, with no message.
						lv.collapseGroup(groupPosition);
					}


				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					context.hideLoading();
				}
			});
		}
	}


	/**
	 * Looks up the group row's views once per inflated row so rebinding skips findViewById.
	 */
	private class ViewHolder {
		TextView rankNum;
		TextView rankName;
		TextView rankInstatu;
		TextView rankSpc;
		TextView sRate;
		ImageView imageView;
		View seperator;

		public ViewHolder(View convertView) {
			rankNum = (TextView) convertView.findViewById(R.id.rank_num);
			rankName = (TextView) convertView.findViewById(R.id.rank_name);
			rankInstatu = (TextView) convertView.findViewById(R.id.instatu_name);
			rankSpc = (TextView) convertView.findViewById(R.id.rank_spc);
			sRate = (TextView) convertView.findViewById(R.id.s_rate);
			imageView = (ImageView) convertView.findViewById(R.id.rank_prompt);
			seperator = (View) convertView.findViewById(R.id.seperator);
		}
	}

	/**
	 * Holds the chart row's two horizontal layouts, one for bars and one for date labels, filled
	 * column by column in the same order.
	 */
	private class ViewItemHolder {

		LinearLayout imageLayout ,dateLayout;

		public ViewItemHolder(View convertView) {
			imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			dateLayout = (LinearLayout) convertView.findViewById(R.id.date_layout);

		}
	}
}
