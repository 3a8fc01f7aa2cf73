/*
 * Shows the leaderboards for one match received as an intent extra, using a flat ListView for the
 * today ranking and an ExpandableListView for every other rank type. The selected rank type is the
 * shared state: initData picks the first type, and then either the type popup or a broadcast
 * replaces it. Each change reloads the ranking, updates the type label and header columns, and
 * switches which list is visible. loadMatchRank sends one of two requests through APIManager,
 * fills the matching adapter on success, scrolls to the current user's or group's row, and empties
 * the adapter on failure. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.vellevan.ewalking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.MatchRankAdapter;
import com.vellevan.ewalking.adapter.MatchRankTodayListAdapter;
import com.vellevan.ewalking.entity.MatchTypes;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.MatchListResponse;
import com.vellevan.ewalking.model.net.MatchRankRequest;
import com.vellevan.ewalking.model.net.MatchRankResponse;
import com.vellevan.ewalking.model.net.MatchRankToadyRequest;
import com.vellevan.ewalking.model.net.MatchRankTodayResponse;
import com.vellevan.ewalking.pw.MatchListTypePW;
import com.vellevan.ewalking.util.SportsTypeUtil;

import java.util.List;

import totem.util.LogUtil;

public class MatchRankActivity extends BaseActivity {

	public static final String TAG = "MatchRankActivity";
	/**
	 * Action for broadcasts that switch the rank type; the intent must carry a MatchTypes under
	 * "matchType" whose key is not null.
	 */
	public static final String BROADCAT_RECEIVER_REFERSH = "com.vellevan.ewalking.activity.MatchRankActivity";

	/**
	 * Feeds the expandable list, which is used for every rank type except the today ranking.
	 */
	private MatchRankAdapter mAdapterMatchRank = null;
	/**
	 * Feeds the flat list, which is used only for the today ranking.
	 */
	private MatchRankTodayListAdapter mAdapterMatchRankToady = null;

	/**
	 * Read by loadMatchRank, showListView, the map button and the stale-response check, so it must
	 * be non-null from initData onward.
	 */
	private MatchTypes selectedMatchType;

	private ExpandableListView mExListView;
	private ListView mListView;

	private String titleText;
	private TextView mTitleNameTv;

	private TextView mTitleIdTv;

	private TextView mTitleRateTv;

	private TextView mTitleStepsTv;

	private TextView tvMatchTypeText;

	private List<MatchTypes> matchTypes;

	/**
	 * Read from the "matchListInfo" extra; its match id goes into every rank request and into the
	 * map screen's intent.
	 */
	private MatchListResponse.Match matchListInfo;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCAT_RECEIVER_REFERSH.equals(action)) {
				Object extra = intent.getSerializableExtra("matchType");
				// instanceof is also false for a null extra; a null key is rejected because
				// loadMatchRank and showListView call getKey().equals on it.
				if (!(extra instanceof MatchTypes)
						|| ((MatchTypes) extra).getKey() == null) {
					return;
				}
				// Runs the same steps in the same order as the popup callback in initListener.
				selectedMatchType = (MatchTypes) extra;
				loadMatchRank();
				tvMatchTypeText.setText(selectedMatchType.getValue());
				changeTitleLayout(selectedMatchType);
				showListView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_match_rank);
		super.onCreate(savedInstanceState);
		// initData must come first because initView reads matchListInfo and selectedMatchType, and
		// loadMatchRank needs the adapters and list views created in initView.
		initData();
		initView();
		loadMatchRank();
		initListener();
		addBroadCastReceiver();
	}

	private void addBroadCastReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAT_RECEIVER_REFERSH);
		// Stays registered until onDestroy unregisters it.
		registerReceiver(receiver, filter);
	}

	/**
	 * 加载比赛排行榜
	 */
	private void loadMatchRank() {

		// The today key sends a MatchRankToadyRequest to matchRankToday; any other key sends a
		// MatchRankRequest carrying the key as its type to matchRank.
		if (selectedMatchType.getKey().equals(
				Constants.LogicControl.EnumMatchRankType.User_In_Today.key)) {// 今日排名列表
			MatchRankToadyRequest request = new MatchRankToadyRequest();
			request.setCurrentMid(matchListInfo.getMatch_id());
			request.setUser_id(Constants.uid);
			request.setVcode(App.getPreferenceManager().getVCode(""));

			LogUtil.dd(TAG,
					"[loadMatchRank()] match_id = " + matchListInfo.getMatch_id() + ";getKey = "
							+ selectedMatchType.getKey());

			APIManager.matchRankToday(request, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					showLoading(R.string.loading);// UI Loading
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideLoading();// UI dismiss
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						MatchRankTodayResponse response = JSON
								.parseObject(content,
										MatchRankTodayResponse.class);
						if (response != null) {
							List<MatchRankTodayResponse.MatchRankToday> matchTodayList = response.getMatchRandToadyList();
							// Old rows are cleared before the new ones are added, so nothing from
							// an earlier load remains.
							mAdapterMatchRankToady.getMatchTodayList().clear();
							mAdapterMatchRankToady.getMatchTodayList().addAll(
									matchTodayList);
							mAdapterMatchRankToady
							.setWidthScreen(Constants.screenWidth / 4);// 设置view固定宽度

							mAdapterMatchRankToady.notifyDataSetChanged();

							// Today rows are matched only against the user id; each row id is
							// passed through String.valueOf before the comparison.
							String userIdOrGroupId = Constants.uid;// 用户ID或者小组ID，默认为用户ID
							if (matchTodayList != null
									&& matchTodayList.size() > 0) {
								int i =0;
								// Stays 0 when no row matches, so the list then shows its first
								// row; if the user is the third row, position becomes 2.
								int position = 0;// 选中中用户对应的索引
								for (MatchRankTodayResponse.MatchRankToday  m : matchTodayList) {
									if (String.valueOf(m.getId())
											.equals(userIdOrGroupId)) {
										position = i;
										break;
									}
									i++;
								}
								if (position < matchTodayList.size()) {

									mListView.setSelection(position);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.data_format_error);

					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast(R.string.loading_server_failure);
					// Emptying the list on failure keeps rows from an earlier load from staying on
					// screen.
					mAdapterMatchRankToady.getMatchTodayList().clear();
					mAdapterMatchRankToady.notifyDataSetChanged();
				}

			});
		} else {
			MatchRankRequest request = new MatchRankRequest();
			request.setCurrentMid(matchListInfo.getMatch_id());
			request.setLoad_map(0);
			request.setUser_id(Constants.uid);
			request.setType(selectedMatchType.getKey());
			request.setVcode(App.getPreferenceManager().getVCode(""));

			LogUtil.dd(TAG,
					"[loadMatchRank()] match_id = " + matchListInfo.getMatch_id() + ";getKey = "
							+ selectedMatchType.getKey());

			// The adapter is given the type before the request is sent, so it renders for the type
			// being loaded.
			mAdapterMatchRank.setSelectedMatchType(selectedMatchType);// set
																		// matchtype

			final String requestedKey = selectedMatchType.getKey();
			APIManager.matchRank(request, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					showLoading(R.string.loading);// UI Loading
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideLoading();// UI dismiss
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					// The answer for a type the user has since left is dropped.
					if (!requestedKey.equals(selectedMatchType.getKey())) {
						return;
					}
					MatchRankResponse responseParser = new MatchRankResponse();
					try {
						// The parser is given the current key along with the body.
						MatchRankResponse response = responseParser.initWithJsonStr(content,selectedMatchType.getKey());
						if (response != null) {
							mAdapterMatchRank.getMatchDatas().clear();
							mAdapterMatchRank.getMatchDatas().addAll(response.getMatchTypeData().getMatchDatas());
							// Whether the adapter shows extra columns depends only on the rank
							// key; see showsExtraInfo.
							if (showsExtraInfo(selectedMatchType)) {
								mAdapterMatchRank.setShowFlag(true);
							} else {
								mAdapterMatchRank.setShowFlag(false);
							}
							mAdapterMatchRank
									.setWidthScreen(Constants.screenWidth / 5);// 设置view固定宽度

							mAdapterMatchRank.notifyDataSetChanged();

							String matchType = response.getMatchTypeData().getMatchType();
							String userIdOrGroupId = Constants.uid;// 用户ID或者小组ID，默认为用户ID
							// In the group_in_comp ranking the rows are groups, so the search uses
							// the user's group id instead of the user id.
							if (matchType != null
									&& matchType.equals("group_in_comp")) {
								userIdOrGroupId = Constants.userInfo
										.getGroup_id();
							}

							List<MatchRankResponse.MatchData> list = response.getMatchTypeData().getMatchDatas();
							if (list != null
									&& list.size() > 0) {
								int i =0;
								int position = 0;// 选中中用户对应的索引
								// Takes the first row whose id equals the target; if none matches,
								// position stays 0 and the list stays at its top.
								for (MatchRankResponse.MatchData m : list) {
									if (m.getId().equals(
											userIdOrGroupId)) {
										position = i;
										break;
									}
									i++;
								}
								if (position < list.size()) {
									
									mExListView.setSelection(position);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.data_format_error);

					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast(R.string.loading_server_failure);
					// The expandable list is emptied in the same way as the today list on failure.
					mAdapterMatchRank.getMatchDatas().clear();
					mAdapterMatchRank.notifyDataSetChanged();
				}

			});
		}

	}

	private void initData() {
		// The activity relies on this extra being present, because its name and id are read right
		// after this and in every request.
		matchListInfo = (com.vellevan.ewalking.model.net.MatchListResponse.Match) getIntent().getSerializableExtra("matchListInfo");
		matchTypes = SportsTypeUtil.getMatchTypeListByMatchType(this);
		// The type list must not be empty, since the first entry becomes the initial selection.
		selectedMatchType = matchTypes.get(0);
		titleText = matchListInfo.getMatch_name();
	}

	private void initView() {
		mTitleNameTv = (TextView) findViewById(R.id.title_name);
		mTitleIdTv = (TextView) findViewById(R.id.title_id);
		mTitleRateTv = (TextView) findViewById(R.id.title_s_rate);
		mTitleStepsTv = (TextView) findViewById(R.id.title_total_step);
		tvMatchTypeText = (TextView) findViewById(R.id.tv_match_type);
		tvMatchTypeText.setText("机构内今日排名");
		mExListView = (ExpandableListView) findViewById(R.id.rank_expand_lv);
		// Passing null removes the default expand indicators from group and child rows.
		mExListView.setGroupIndicator(null);
		mExListView.setChildIndicator(null);
		// The adapter receives the match id and the initial type; loadMatchRank updates the type
		// before each request.
		mAdapterMatchRank = new MatchRankAdapter(mExListView, this,matchListInfo.getMatch_id(), selectedMatchType);
		mExListView.setAdapter(mAdapterMatchRank);


		mListView = (ListView) findViewById(R.id.rank_lv);
		mAdapterMatchRankToady = new MatchRankTodayListAdapter(this);
		mListView.setAdapter(mAdapterMatchRankToady);
		
		// Sets the visible list and the header columns for the initial type before any data
		// arrives.
		showListView();
		changeTitleLayout(selectedMatchType);
		nvSetTitle(titleText);

		nvShowRightButton(true);
		nvSetRightButtonText(R.string.map);

		initListener();
	}

	private void showListView() {
		// Exactly one of the two lists is visible at any time, chosen by whether the key is the
		// today key.
		if (selectedMatchType.getKey().equals(
				Constants.LogicControl.EnumMatchRankType.User_In_Today.key)) {// 今日排名列表
			mListView.setVisibility(View.VISIBLE);
			mExListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mExListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据排名类型判断适配器是否显示额外信息
	 * 
	 * @param matchType
	 * @return
	 */
	private boolean showsExtraInfo(MatchTypes matchType) {
		// Only user_in_comp, friend and user_in_match return true; every other key, including
		// unknown ones, returns false, so the initial true is always overwritten.
		boolean isShow = true;
		if ("user_in_comp".equals(matchType.getKey())) {// 机构、组内
			isShow = true;
		} else if ("group_in_comp".equals(matchType.getKey())) {// 机构参赛小组
			isShow = false;
		} else if ("friend".equals(matchType.getKey())) {// 好友排行
			isShow = true;
		} else if ("comp_in_indus".equals(matchType.getKey())) {// 领域内
			isShow = false;
		} else if ("comp_in_match".equals(matchType.getKey())) {// 机构在参赛
			isShow = false;
		} else if ("user_in_group".equals(matchType.getKey())) {// 小组内
			isShow = false;
		} else if ("user_in_match".equals(matchType.getKey())) {// 比赛内
			isShow = true;
		} else {
			isShow = false;
		}
		return isShow;
	}

	/**
	 * 切换标题栏布局
	 * 
	 * @param matchType
	 */
	private void changeTitleLayout(MatchTypes matchType) {
		// The today layout hides the steps column and right-aligns the third column, which shows
		// steps; all other types center that column and show the steps column.
		if (Constants.LogicControl.EnumMatchRankType.User_In_Today.key
				.equals(matchType.getKey())) {// 今日排名
			mTitleNameTv.setText("参赛者");
			mTitleIdTv.setText("排名");
			mTitleRateTv.setText("步数    ");
			mTitleRateTv.setGravity(Gravity.RIGHT);
			mTitleStepsTv.setVisibility(View.GONE);
		} else {

			mTitleRateTv.setGravity(Gravity.CENTER);
			mTitleStepsTv.setVisibility(View.VISIBLE);

			mTitleIdTv.setText("排名");
			mTitleRateTv.setText("达标率%");
			// Keys without a branch here, such as friend and user_in_match, leave the name and
			// steps headers as they were for the previous type.
			if ("user_in_comp".equals(matchType.getKey())) {// 机构内
				mTitleNameTv.setText("参赛者");
				mTitleStepsTv.setText("\t\t总步数");
			} else if ("group_in_comp".equals(matchType.getKey())) {// 机构参赛小组
				mTitleNameTv.setText("参赛小组");
				mTitleStepsTv.setText("平均步数");

			} else if ("user_in_group".equals(matchType.getKey())) {// 小组内
				mTitleNameTv.setText("参赛者");
				mTitleStepsTv.setText("\t\t总步数");
			} else if ("comp_in_indus".equals(matchType.getKey())) {// 领域内
				mTitleNameTv.setText("参赛机构");
				mTitleStepsTv.setText("平均步数");
			} else if ("comp_in_match".equals(matchType.getKey())) {// 机构在参赛
				mTitleNameTv.setText("参赛机构");
				mTitleStepsTv.setText("平均步数");
			}
		}

	}

	private void initListener() {

		nvGetRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// selectedMatchType is read when the button is clicked, so the map screen opens
				// for the currently selected type.
				startActivity(new Intent(MatchRankActivity.this,
						BrowseActivity.class)
						.putExtra("titleText", titleText)
						.putExtra("type", selectedMatchType.getKey())
						.putExtra("mid", matchListInfo.getMatch_id()));
			}
		});
		findViewById(R.id.layout_match_type).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MatchListTypePW mlPw = new MatchListTypePW();
				// The popup receives the current type and the full type list, and reports the
				// user's choice through onMatchTypeSelected.
				mlPw.showPopuW(MatchRankActivity.this, selectedMatchType,
						findViewById(R.id.match_rank_view), matchTypes,
						new MatchListTypePW.Ilistener() {

							@Override
							public void onMatchTypeSelected(MatchTypes matchType) {
								selectedMatchType = matchType;
								loadMatchRank();
								tvMatchTypeText.setText(matchType.getValue());
								changeTitleLayout(matchType);
								showListView();

							}
						});

			}
		});
	}
	
	

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate, before the base class tears down.
		unregisterReceiver(receiver);
		super.onDestroy();

	}
}
