/*
 * Builds one list row per date in showDates, matching each date to the server response by its
 * yyyy-MM-dd string. The owning activity fills the dates through getShowDates, swaps data in with
 * setResponse, then calls notifyDataSetChanged. A row shows the date, weekday, hand and device
 * counts and a reach icon from that day's UserData, plus a rank icon when MatchInfo names exist
 * for the date. Tapping a row opens the day detail screen with that UserData as JSON, and tapping
 * the rank icon shows the names in a toast.
 */
package com.vellevan.ewalking.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.SportsCurrentHistoryActivity;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.DayRecord;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.MatchInfo;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.UserData;
import com.vellevan.ewalking.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 运动日历List Adapter
 * 
 */
public class CalendarSportsAdapter extends BaseAdapter{

	private BaseActivity context;
	/**
	 * Starts as an empty response so getView can run before setResponse; both lookups treat null
	 * lists as no data.
	 */
	private SportsCalendarResponse response = new SportsCalendarResponse();
	/**
	 * Owned by the adapter but filled and cleared by the activity through getShowDates.
	 */
	private List<Date> showDates = new ArrayList<Date>();
	
	public CalendarSportsAdapter(BaseActivity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return showDates.size();
	}

	@Override
	public Object getItem(int position) {
		return showDates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder viewHolder;
		
		// A recycled row already carries its ViewHolder in its tag; only new rows are inflated and
		// looked up.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_calendar_sports_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Calendar cal = Calendar.getInstance();
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTimeInMillis(System.currentTimeMillis());
		final Date currentDate = showDates.get(position);
		// Comparing day strings ignores the time of day, so only the row whose date falls on today
		// gets the highlighted background.
		if(new SimpleDateFormat("yyyy-MM-dd").format(currentDate).equals(new SimpleDateFormat("yyyy-MM-dd").format(todayCal.getTime()))){
			viewHolder.bgLayout.setBackgroundResource(R.drawable.calendar_item_today_bg);
		}else{
			viewHolder.bgLayout.setBackgroundResource(R.drawable.calendar_item_bg);
		}
		
		//服务器当前日期数据
		final UserData userData = getUserDataCurrentDate(new SimpleDateFormat("yyyy-MM-dd").format(currentDate));
		//设置data Text
		cal.setTime(currentDate);
		viewHolder.dateText.setText(new SimpleDateFormat("yyyy年MM月dd日").format(currentDate));
		//设置week Text
		viewHolder.weekText.setText(TimeUtil.getWeekStringFromDate(cal));
		
		// Rows later than this moment show blanks and no reach icon. A date on a later day is
		// always ahead of now, while today's row counts as past once the current time is past the
		// time of day its Date carries.
		if(todayCal.getTimeInMillis() < currentDate.getTime()){
			viewHolder.handUpload.setText("");
			viewHolder.deviceUpload.setText("");
			viewHolder.hasReachIcon.setVisibility(View.INVISIBLE);
		}else{
			if(userData != null){
				DayRecord dayRecord = userData.getDayRecord();
				// Only 1 and 0 set the icon; any other value leaves the visibility the recycled
				// row last had.
				if(dayRecord.getIs_reach() == 1){
					viewHolder.hasReachIcon.setVisibility(View.VISIBLE);
				}else if(dayRecord.getIs_reach() == 0){
					viewHolder.hasReachIcon.setVisibility(View.INVISIBLE);
				}
				
				viewHolder.handUpload.setText(dayRecord.getHand() + "");
				viewHolder.deviceUpload.setText(dayRecord.getDevice() + "");
			}else{
				// A past day with no server entry shows zeros rather than blanks.
				viewHolder.hasReachIcon.setVisibility(View.INVISIBLE);
				viewHolder.handUpload.setText("0");
				viewHolder.deviceUpload.setText("0");
			}
		}
		
		final List<String> names = getMacthInfoCurrentDate(new SimpleDateFormat("yyyy-MM-dd").format(currentDate));
		// Names come from the first MatchInfo for this date whose names list is not null; with
		// none, the icon is hidden.
		if(names != null){
			viewHolder.rankIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rankIcon.setVisibility(View.INVISIBLE);
		}
		
		/**点击排名图标以Toast显示当天的排名名单**/
		viewHolder.rankIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new listener is set on each bind, so a recycled row uses the names of the date
				// it now shows; the visibility check skips taps when no names exist.
				if(viewHolder.rankIcon.getVisibility() == View.VISIBLE){
					StringBuffer buffer = new StringBuffer();
					// Joins names with line breaks and no trailing break, e.g. ["A","B"] becomes
					// "A\nB".
					for(int i = 0; i < names.size(); i++){
						if(i != names.size() - 1){
							buffer.append(names.get(i) + "\n");
						}else{
							buffer.append(names.get(i));
						}
					}
					context.showToast(buffer.toString());
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// userData is null for days with no server entry; the detail screen starts with an
				// empty list when the parse gives null.
				String userDataString = JSONObject.toJSONString(userData);
				context.startActivity(new Intent(context, SportsCurrentHistoryActivity.class)
					.putExtra("userData", userDataString)
					.putExtra("currentDate", new SimpleDateFormat("yyyy-MM-dd").format(currentDate)));
			}
		});
		
		return convertView;
	}
	
	/**
	 * 获取当前日期的对应排名人物
	 */
	private List<String> getMacthInfoCurrentDate(String date){
		List<MatchInfo> matchInfo = response.getMatchInfos();
		if(matchInfo != null){
			for(MatchInfo info : matchInfo){
				// The first entry with a matching date and non-null names is returned; later
				// entries for the same date are ignored.
				if(date.equals(info.getDate()) && info.getNames() != null){
					return info.getNames();
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取服务器当前日期的用户数据
	 */
	private UserData getUserDataCurrentDate(String date){
		List<UserData> userDatas = response.getUserDatas();
		if(userDatas != null){
			for(UserData info : userDatas){
				// The first entry whose date string matches wins.
				if(date.equals(info.getDate())){
					return info;
				}
			}
		}
		return null;
	}
	
    /**
     * ViewHolder
     */
	public class ViewHolder{
		ImageView rankIcon;//排名图标
		
		ImageView hasReachIcon;//当天是否完成目标
		
		TextView dateText;//日期text
		
		TextView weekText;//星期text
		
		TextView deviceUpload;//上传数据
		
		TextView handUpload;//手动输入数据
		
		RelativeLayout bgLayout;
		
	    public ViewHolder(View view){
			rankIcon = (ImageView)view.findViewById(R.id.rank_icon);
			
	        hasReachIcon = (ImageView)view.findViewById(R.id.has_reach);
	      		
			dateText = (TextView)view.findViewById(R.id.date_text);
			
			weekText = (TextView)view.findViewById(R.id.week_text);
			
			deviceUpload = (TextView)view.findViewById(R.id.device_upload);
			
			handUpload = (TextView)view.findViewById(R.id.hand_upload);
			
			bgLayout = (RelativeLayout)view.findViewById(R.id.bg_layout);
			
		}
	}
	
	/**
	 * 设置response数据
	 */
	public void setResponse(SportsCalendarResponse response){
		// Replaces the response reference only; rows change after the caller calls
		// notifyDataSetChanged.
		this.response = response;
	}
	
	/**
	 * 获取查看列表项日期列表
	 */
	public List<Date> getShowDates(){
		// Returns the live list, so whatever callers add or clear changes getCount and the rows
		// directly.
		return this.showDates;
	}
}
