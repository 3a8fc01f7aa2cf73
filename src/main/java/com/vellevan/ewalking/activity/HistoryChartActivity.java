/*
 * Draws daily step counts for the last four weeks in a HistoryChartView, with hand-counted and
 * device-counted steps as separate series. initData computes three yyyy-MM-dd boundaries, and
 * onCreate gives the chart the two-week window before any data arrives. loadHistory fetches all
 * four weeks once. handleSportsData sorts the days, derives the vertical scale and fills the
 * chart. After that, the week buttons only move the chart's left date edge and redraw, without a
 * new request, and the two switches show or hide each series on their own.
 */
package com.vellevan.ewalking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.model.net.SportsCalendarRequest;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.DayRecord;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.UserData;
import com.vellevan.ewalking.widget.HistoryChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import totem.util.FileUtil;
import totem.widget.SwitchButton;

public class HistoryChartActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn4week;
	private Button btn2week;
	private HistoryChartView chartView;
	private SwitchButton chkhand;
	private SwitchButton chkDevice;

	/**
	 * The three dates are ordered dayFrom, then dayDivider, then dayTo, each 14 days apart:
	 * dayFrom bounds the four-week window, dayDivider the two-week one, and dayTo is today.
	 */
	private String dayFrom;
	private String dayDivider;
	private String dayTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_history_chart);

		super.onCreate(savedInstanceState);

		initData();
		initView();

		chartView.setLeftDateEdge(dayDivider);
		chartView.setRightDateEdge(dayTo);
		loadHistory();
	}

	// Today, two weeks ago and four weeks ago
	private void initData() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		dayTo = format.format(cal.getTime());
		// DAY_OF_YEAR arithmetic rolls across month and year ends, so 14 days back from the 5th
		// lands in the previous month.
		cal.add(Calendar.DAY_OF_YEAR, -14);
		dayDivider = format.format(cal.getTime());
		cal.add(Calendar.DAY_OF_YEAR, -14);
		dayFrom = format.format(cal.getTime());
	}

	private void initView() {
		nvSetTitle(R.string.analyse_chart);
		btn4week = (Button) findViewById(R.id.btn_4_week);
		btn2week = (Button) findViewById(R.id.btn_2_week);
		chartView = (HistoryChartView) findViewById(R.id.chartview);
		// The two-week button starts selected, which matches the edges onCreate gives the chart.
		btn2week.setSelected(true);

		chkhand = (SwitchButton) findViewById(R.id.chk_hand);
		chkDevice = (SwitchButton) findViewById(R.id.chk_device);

		// These setChecked calls run before initListener attaches the listeners, so they do not
		// reach the chart's setters.
		chkhand.setChecked(true);
		chkDevice.setChecked(true);

		initViewSize();
		initListener();
	}

	// Scales the chart layout from a 640px-wide design to the screen width
	private void initViewSize() {
		View layoutChart = findViewById(R.id.layout_chart);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutChart
				.getLayoutParams();
		// For example, a 1080 px screen gives a scale of 1080 / 640 = 1.6875, so a 400 px design
		// width becomes 675. This relies on the layout giving fixed pixel sizes.
		final float scale = Constants.screenWidth * 1.0f / 640;
		lp.width = (int) (lp.width * scale);
		lp.height = (int) (lp.height * scale);
		layoutChart.setLayoutParams(lp);
	}

	private void initListener() {
		btn4week.setOnClickListener(this);
		btn2week.setOnClickListener(this);

		chkhand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				chartView.setShowHandData(isChecked);
				// The setter only changes the flag; invalidate makes the chart draw again with the
				// new setting.
				chartView.invalidate();
			}
		});
		
		chkDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				chartView.setShowDeviceData(isChecked);
				chartView.invalidate();
			}
		});

	}

	private void loadHistory() {
		SportsCalendarRequest request = new SportsCalendarRequest();
		request.setUser_id(Constants.uid);
		request.setDay_from(dayFrom);
		request.setDay_to(dayTo);
		
		APIManager.loadSportsCalendar(request, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoading(R.string.loading);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				// The raw reply is written to "result.json" before parsing, replacing the previous
				// contents each time.
				FileUtil.writeFile(HistoryChartActivity.this, "result.json", content);
				SportsCalendarResponse response = null;
				try {
					// A null result from initWithJsonStr makes the next line throw inside the try,
					// so it is reported as a data-format error. A missing list becomes empty, and
					// handleSportsData still runs.
					response = new SportsCalendarResponse().initWithJsonStr(content, true);
					if (response.getUserDatas() == null) {
						response.setUserDatas(new ArrayList<UserData>());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					handleSportsData(response.getUserDatas());
				} else
					showToast(response.getMessage());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}

		});
	}

	private void handleSportsData(List<UserData> userDataArr) {
		if (null != userDataArr) {
			// Days are sorted ascending by getDate, so the chart receives them in time order
			// whatever order the server used.
			Collections.sort(userDataArr, new Comparator<UserData>() {

				@Override
				public int compare(UserData lhs, UserData rhs) {
					return lhs.getDate().compareTo(rhs.getDate());
				}
			});

			// The peak is taken over both series. For example, a day with hand 8000 and device
			// 9500 lifts the peak to 9500.
			int maxStepValue = 0;
			for (UserData userData : userDataArr) {
				DayRecord record = userData.getDayRecord();
				if (record.getHand() > maxStepValue) {
					maxStepValue = record.getHand();
				}

				if (record.getDevice() > maxStepValue) {
					maxStepValue = record.getDevice();
				}
			}
			UserSettings.getInstance();
			UserInfo userInfo = Constants.userInfo;
			// The chart's top is at least the goal plus 10%
			int goalSteps = userInfo.getGoal() + userInfo.getGoal() / 10;
			maxStepValue = (maxStepValue > goalSteps ? maxStepValue : goalSteps);
			// The data is appended to the chart's own list. loadHistory is called only from
			// onCreate, so the list is filled once per screen.
			chartView.getUserDatas().addAll(userDataArr);
			chartView.setLeftDateEdge(dayDivider);
			chartView.setRightDateEdge(dayTo);
			chartView.setMaxValue(maxStepValue);
			chartView.reset();
			chartView.invalidate();

		}
	}

	@Override
	public void onClick(View v) {
		// Both windows' data is already loaded; a button press only moves the left edge, keeps the
		// right edge at today and redraws.
		switch (v.getId()) {
		case R.id.btn_2_week:
			btn2week.setSelected(true);
			btn4week.setSelected(false);
			chartView.setLeftDateEdge(dayDivider);
			chartView.setRightDateEdge(dayTo);
			chartView.invalidate();
			break;
		case R.id.btn_4_week:
			btn2week.setSelected(false);
			btn4week.setSelected(true);
			chartView.setLeftDateEdge(dayFrom);
			chartView.setRightDateEdge(dayTo);
			chartView.invalidate();
			break;

		default:
			break;
		}
	}
}
