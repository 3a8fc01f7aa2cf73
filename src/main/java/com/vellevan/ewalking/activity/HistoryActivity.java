/*
 * Lists the signed-in user's daily sports records for the past month, fetched with
 * APIManager.loadSportsCalendar. If the request fails or the reply cannot be parsed, it falls back
 * to a file cache kept per user. onCreate sets up the views, then the date range, then the
 * request, so the range is fixed before the request is built. Each successful non-empty result
 * overwrites the cache file that showCacheData reads back. The right navigation button opens
 * HistoryChartActivity.
 */
package com.vellevan.ewalking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.HistoryAdapter;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.SportsCalendarRequest;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.UserData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import totem.util.FileUtil;

public class HistoryActivity extends BaseActivity {

	/**
	 * Constants.uid is read once, when the activity object is created, so each user gets a
	 * separate cache file name.
	 */
	private final String SPORTS_HISTORY_LIST = "sports_history_list"
			+ Constants.uid;
	private ListView lv;
	private HistoryAdapter adapter;
	private Calendar dayToCalendar = Calendar.getInstance();
	private Calendar dayFromCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_history);
		super.onCreate(savedInstanceState);
		initView();
		initDateData();
		loadCalendarSportsHistory();
	}

	private void initView() {
		nvSetTitle(R.string.sports_history);
		nvShowRightButton(false);
		nvShowRightButton(true);
		nvSetRightButtonText(R.string.analyse);

		lv = (ListView) findViewById(R.id.lv);

		// The adapter owns the list it shows; this class changes it only through getUserDatas and
		// then calls notifyDataSetChanged.
		adapter = new HistoryAdapter(this);
		lv.setAdapter(adapter);

		initListener();
	}

	// History covers the last month up to today
	private void initDateData() {
		// Both ends start at the same instant. Calendar clamps the day when the month changes, so
		// the 31st of a month goes back to the last day of a shorter previous month.
		dayToCalendar.setTimeInMillis(System.currentTimeMillis());
		dayFromCalendar.setTimeInMillis(System.currentTimeMillis());
		dayFromCalendar.add(Calendar.MONTH, -1);
	}

	private void initListener() {
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HistoryActivity.this,
						HistoryChartActivity.class));
			}
		});
	}

	private void showCacheData() {
		// The null check covers a cache that yields no list. The cached items are appended, not
		// swapped in. This runs only after a failed load, before this request has filled the list.
		List<UserData> userDatas = JSON.parseArray(
				FileUtil.readFile(this, SPORTS_HISTORY_LIST),
				UserData.class);
		if (null != userDatas) {
			adapter.getUserDatas().addAll(userDatas);
			adapter.notifyDataSetChanged();
		}

	}

	private void loadCalendarSportsHistory() {
		SportsCalendarRequest request = new SportsCalendarRequest();
		request.setUser_id(Constants.uid);
		// Both bounds are sent as yyyy-MM-dd in the device's default time zone.
		request.setDay_from(new SimpleDateFormat("yyyy-MM-dd")
				.format(dayFromCalendar.getTime()));
		request.setDay_to(new SimpleDateFormat("yyyy-MM-dd")
				.format(dayToCalendar.getTime()));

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
				SportsCalendarResponse response = new SportsCalendarResponse();
				try {
					// If this returns null, the list is left as it is. A thrown exception goes to
					// the catch block, which shows the cached data and a data-format toast.
					response = response.initWithJsonStr(content, false);
					if (null != response) {
						// A missing list is treated as empty, so the size check and addAll below
						// need no null guard.
						if (response.getUserDatas() == null) {
							response.setUserDatas(new ArrayList<UserData>());
						}
						// Cache non-empty results for offline display
						if (response.getUserDatas().size() != 0) {
							FileUtil.writeFile(HistoryActivity.this,
									SPORTS_HISTORY_LIST, JSON.toJSONString(response.getUserDatas()));
						}
						
						// The list is cleared first so it shows only this response. An empty
						// result therefore empties the list, but the cache keeps the last
						// non-empty result.
						adapter.getUserDatas().clear();
						adapter.getUserDatas().addAll(response.getUserDatas());
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCacheData();
					showToast(R.string.data_format_error);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On a network error or an error HTTP status, the last cached list is shown
				// together with the failure toast.
				showCacheData();
				showToast(R.string.loading_server_failure);
			}
		});
	}

}
