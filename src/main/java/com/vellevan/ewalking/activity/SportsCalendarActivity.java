/*
 * Shows one Sunday-to-Saturday week of daily sports results in a list and lets the user step one
 * week back or forward. Each time the screen resumes, the two boundary calendars are moved to the
 * Sunday and Saturday of the week they already hold. showDates is then rebuilt with the seven days
 * from that Sunday, and loadSportsData asks the server for that range. A parsed reply is saved to
 * a per-user cache file together with the dates it covers, then handed to the adapter. A failed or
 * unparseable reply shows the cache instead, but only until a request has finished, and a refresh
 * broadcast reloads the week on screen.
 */
package com.vellevan.ewalking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.CalendarSportsAdapter;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.SportsCalendarRequest;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import totem.util.FileUtil;

/**
 * 运动日历界面
 * 
 */
public class SportsCalendarActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Action the receiver registered in onCreate listens for; sending a broadcast with it reloads
	 * the week currently shown, without moving the calendars.
	 */
	public static final String BROAD_CAST_REFRESH = "com.ewalking.activity.SportsCalendarActivity.refresh";
	/**
	 * The key is built with each screen, from the uid of the user logged in at that moment.
	 */
	public final String CALENDAR_SPORTS_INFO = "sports_calendar_list" + Constants.uid;
	private Calendar calendarToday = Calendar.getInstance();//当前时间
	/**
	 * Holds the Sunday of the shown week once initCalendarData has run; onClick moves it by whole
	 * weeks, and it is the start of both the title and the request range.
	 */
	private Calendar currentFirstCalendar = Calendar.getInstance();//当前运动日期条第一个calendar
	private Calendar currentLastCalendar = Calendar.getInstance();//当前运动日期条最后一个calendar	
	/**
	 * The seven dates of the week last requested, filled by getOneWeekDate; on success they are
	 * copied into the adapter and saved in the cache, so callers clear it before refilling to keep
	 * it at seven.
	 */
	private List<Date> showDates = new ArrayList<Date>();
	private ListView sportsLv;//运动日历日期列表
	private TextView sportsTitleText;//运动日历日期条标题
	private CalendarSportsAdapter adapter;
	/**
	 * Cleared in onFinish; both failure paths check it, so cached data is shown only while no
	 * request has finished yet.
	 */
	public boolean firstShowInterface = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sports_calendar);
		super.onCreate(savedInstanceState);
		
        nvSetTitle(R.string.sport_calendar);
		nvShowRightButton(false);
		
		// initView calls changeTitleData while both calendars still hold the current moment, so
		// the title briefly shows today on both sides until onResume moves them to Sunday and
		// Saturday.
		initView();
		initListener();
		// Registered once here and removed only in onDestroy, so refresh broadcasts are handled
		// even while the screen is paused.
		addBraodCastReceiver();
	}

	private void addBraodCastReceiver(){
		IntentFilter intentFilter = new IntentFilter(BROAD_CAST_REFRESH);
        registerReceiver(receiver, intentFilter);
	}
	
    /**
     * 初始化View
     */
    private void initView(){
    	sportsLv = (ListView)findViewById(R.id.sports_lv);
    	sportsTitleText = (TextView)findViewById(R.id.calendar_title_text);
    	changeTitleData();
    	adapter = new CalendarSportsAdapter(this);
    	sportsLv.setAdapter(adapter);
    }
    
    /**
     * 读取本地缓存数据
     */
    private void showCacheData(){
    	FileUtil.readFile(this, CALENDAR_SPORTS_INFO);
    	// Reads the JSON written by onSuccess under a key that includes the uid, so each user gets
    	// a separate cache file.
    	SportsCalendarInfo sportsInfo = JSON.parseObject(FileUtil.readFile(this, CALENDAR_SPORTS_INFO), SportsCalendarInfo.class);
    	if(sportsInfo != null && currentFirstCalendar != null){
    		// The cached dates overwrite both calendars, so the title and later prev/next steps
    		// follow the cached week rather than the week that was just requested.
    		currentFirstCalendar.setTime(sportsInfo.getShowDates().get(0));
    		currentLastCalendar.setTime(sportsInfo.getShowDates().get(sportsInfo.getShowDates().size() - 1));
    		changeTitleData();
    		// Uses addAll rather than a reset because onClick and onResume already emptied the
    		// adapter's dates before starting the request.
    		adapter.getShowDates().addAll(sportsInfo.getShowDates());
    		adapter.setResponse(sportsInfo.getSportsResponse());
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * 修改日期条标题数据
     */
    private void changeTitleData(){
    	// MM and dd are zero-padded and the format uses the default locale; a new formatter is
    	// made for each side of the range.
    	String titleText = new SimpleDateFormat("MM月dd日").format(currentFirstCalendar.getTime()) + " - " + new SimpleDateFormat("MM月dd日").format(currentLastCalendar.getTime());
    	sportsTitleText.setText(titleText);
    }
    
    /**
     * 监听器初始化
     */
    private void initListener(){
    	this.findViewById(R.id.pre_sports_date).setOnClickListener(this);
    	this.findViewById(R.id.next_sports_date).setOnClickListener(this);
    }
    
    /**
     * 获取一周日期，存到showDates中
     */
    private void getOneWeekDate(){
    	// Steps forward one day at a time from the Sunday, so the list runs Sunday to Saturday and
    	// Calendar.add carries month and year rollovers; it only appends, so callers clear
    	// showDates first.
    	Calendar calData = Calendar.getInstance();
    	calData.setTime(currentFirstCalendar.getTime());
    	for(int i = 0; i < 7; i++){
    		showDates.add(calData.getTime());
    		calData.add(Calendar.DATE, 1);
    	}
    }
    
    /**
     * 初始化日历数据
     */
    private void initCalendarData(){
    	// This keeps whatever week the calendars are already in and moves them only to its Sunday
    	// and Saturday. Weeks start on Sunday whatever the locale. The time of day is left unchanged.
    	currentFirstCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
    	currentLastCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
    	// Example: a calendar on a Wednesday moves back three days to Sunday here, and the other
    	// moves forward three days to Saturday on the next line.
    	currentFirstCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    	currentLastCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
    }
	
	/**
	 * 加载运动日历数据
	 */
	private void loadSportsData(Date startDate, Date stopDate){
		SportsCalendarRequest request = new SportsCalendarRequest();
		request.setUser_id(Constants.uid);
		// Only the yyyy-MM-dd part of each bound is sent, so the time of day the calendars carry
		// does not reach the server.
		request.setDay_from(new SimpleDateFormat("yyyy-MM-dd").format(startDate));
		request.setDay_to(new SimpleDateFormat("yyyy-MM-dd").format(stopDate));
		
		APIManager.loadSportsCalendar(request, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// Paired with hideLoading in onFinish, which runs whether the request succeeds or
				// fails.
				showLoading(R.string.loading);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				firstShowInterface = false;
				hideLoading();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
				if(firstShowInterface){
					showCacheData();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				SportsCalendarResponse response = new SportsCalendarResponse();
				SportsCalendarResponse parsedResponse = null;
				try {
					// When this returns null, nothing is cached and the adapter stays as emptied
					// by the caller, so the list shows no rows.
					parsedResponse = response.initWithJsonStr(content, true);
					if(parsedResponse != null){
						SportsCalendarInfo saveInfo = new SportsCalendarInfo();
						// saveInfo shares the showDates list itself, but it is serialised on the
						// next line, so clearing showDates on a later week change does not alter
						// the saved file.
						saveInfo.setShowDates(showDates);
						saveInfo.setSportsResponse(parsedResponse);
						FileUtil.writeFile(SportsCalendarActivity.this, CALENDAR_SPORTS_INFO, JSON.toJSONString(saveInfo));
						// Clearing before adding makes the adapter show exactly the requested
						// week, even if cached dates were added there earlier.
						adapter.getShowDates().clear();
						adapter.getShowDates().addAll(showDates);
						adapter.setResponse(parsedResponse);
						adapter.notifyDataSetChanged();
					}
					
				} catch (Exception e) {
					// A response that fails to parse is reported like a failed request.
					e.printStackTrace();
					showToast(R.string.data_format_error);
					if(firstShowInterface){
						showCacheData();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//点击前一周  箭头
		case R.id.pre_sports_date:
			if(showDates != null){
				showDates.clear();
				// Both boundaries move by the same week so they stay Sunday and Saturday; the
				// adapter is emptied first so the old week is not shown while the new one loads.
				currentFirstCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				currentLastCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				adapter.getShowDates().clear();
				adapter.notifyDataSetChanged();
				changeTitleData();
				getOneWeekDate();
				loadSportsData(currentFirstCalendar.getTime(), currentLastCalendar.getTime());
			}
			break;
		//点击下一周  箭头
		case R.id.next_sports_date:
			if(showDates != null){
				showDates.clear();
				// Same steps as the previous-week case, one week forward.
				currentFirstCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				currentLastCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				adapter.getShowDates().clear();
				adapter.notifyDataSetChanged();
				changeTitleData();
				getOneWeekDate();
				loadSportsData(currentFirstCalendar.getTime(), currentLastCalendar.getTime());
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate and when coming back from the day
		// detail screen, so the shown week is always reloaded; a week reached by navigation is
		// kept, only re-aligned to Sunday and Saturday.
		initCalendarData();
		if(currentFirstCalendar == null){
			currentFirstCalendar = Calendar.getInstance();
			currentLastCalendar = Calendar.getInstance();
		}
		showDates.clear();
		adapter.getShowDates().clear();
		adapter.notifyDataSetChanged();
		changeTitleData();
		getOneWeekDate();
		loadSportsData(currentFirstCalendar.getTime(), currentLastCalendar.getTime());
	}

	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BROAD_CAST_REFRESH.equals(action)){
				// showDates is not rebuilt here; it still holds the current week, so the cache and
				// adapter receive the same seven dates again.
				loadSportsData(currentFirstCalendar.getTime(), currentLastCalendar.getTime());
			}
		}
		
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Cache record of one week's dates and the server response it belongs to; fastjson writes and
	 * reads it through the getters and setters, and being static with an implicit no-arg
	 * constructor lets JSON.parseObject create it.
	 */
	public static class SportsCalendarInfo{
		private List<Date> showDates;
		private SportsCalendarResponse sportsResponse;
		
		public List<Date> getShowDates() {
			return showDates;
		}
		public void setShowDates(List<Date> showDates) {
			this.showDates = showDates;
		}
		public SportsCalendarResponse getSportsResponse() {
			return sportsResponse;
		}
		public void setSportsResponse(SportsCalendarResponse sportsResponse) {
			this.sportsResponse = sportsResponse;
		}
	}
}
