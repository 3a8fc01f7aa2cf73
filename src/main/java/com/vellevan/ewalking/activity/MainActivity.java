/*
 * Hosts the app's five tab screens under a custom row of tab icons, and keeps the user's session
 * and daily step records up to date. onCreate rolls the step data over to a new day if needed,
 * builds the tab row, opens the sport tab and starts push registration. Each icon has a touch
 * listener for pressed state and a click listener that checks login. Tabs other than sport open
 * the login screen first, and onActivityResult then switches to the tab that was asked for.
 * onResume, after the app comes back from the background, re-sends the saved login and stores the
 * returned user info.
 */
package com.vellevan.ewalking.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.PreferencesManager;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.entity.StepsOfADay;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.model.net.LoginResponse;
import com.vellevan.ewalking.model.net.RefreshUserDataRequest;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.util.PushUtil;
import com.vellevan.ewalking.util.StepDataManager;
import com.vellevan.ewalking.util.UploadStepManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import totem.util.AESHelper;
import totem.util.Device;
import totem.util.FileUtil;
import totem.util.LogUtil;
import totem.util.ViewUtil;

public class MainActivity extends TabActivity {
	public static final String TAG = "MainActivity";
	public static final String TAB_SPORT = "TAB_SPORT";
	public static final String TAB_CALENDAR = "TAB_CALENDAR";
	public static final String TAB_COMPETE = "COMPETE";
	public static final String TAB_FORUMS = "FORUMS";
	public static final String TAB_MORE = "MORE";
	private LinearLayout layoutTabs;
	private List<View> tabViews = new ArrayList<View>();

	private final int REQUEST_CODE_LOGIN_CALENDAR = 1;
	private final int REQUEST_CODE_LOGIN_COMPETE = 2;
	private final int REQUEST_CODE_LOGIN_FORUMS = 3;
	private final int REQUEST_CODE_LOGIN_MORE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // ShareSDK is started here and stopped in onDestroy, so each activity instance owns one
        // init/stop pair.
        ShareSDK.initSDK(this);
		setContentView(R.layout.activity_main);
		// Runs before the tabs are built, so the sport screen starts with data that has already
		// been rolled over to today.
		checkDate();
		// initViews must come before setTabs, because addTab inflates the indicators into
		// layoutTabs and adds them to it.
		initViews();
		setTabs();
		// Selecting a tab needs the indicators in tabViews, so this only works after setTabs.
		selectTab(TAB_SPORT);
		
		//友盟推送消息注册
		PushUtil.getIntance(this).openPush();
		LogUtil.dd("PushUtil", "device_token... ="+ Constants.LogicControl.UMENG_DEVICE_TOKEN);
	}

	@Override
	protected void onResume() {
		super.onResume();

		App app = App.getCurrentApp();
		if (app.wasInBackground) {
			refreshUserData();
			LogUtil.dd(TAG, "onResume refreshUserData().....");
		}
	}

	/**
	 * Builds the hex string two digits per byte, giving 32 lowercase characters. A byte of 0x0A
	 * becomes "0a", because toHexString alone would give just "a" and the zero is added first.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Runs only when logged in and a previous username is saved. Parse failures and a null
	 * response end the callback with no message; a status of -1 shows a warning; any other status
	 * with user info saves that info, then starts an automatic step upload.
	 */
	private void refreshUserData() {
		if (Constants.hasLogin()) {
			String lastLoginUserName = App.getPreferenceManager()
					.getLoginPreviousUsername("");
			String lastLoginPassword = App.getPreferenceManager()
					.getLoginPreviousPassword("");
			if (!TextUtils.isEmpty(lastLoginUserName)) {
				// The login screen keeps the password as its MD5, as the server takes it.
				String enUsername = AESHelper.encrypt(lastLoginUserName,
						"YOUR_AES_KEY");
				String enPassword = AESHelper.encrypt(lastLoginPassword,
						"YOUR_AES_KEY");

				RefreshUserDataRequest refreshRequest = new RefreshUserDataRequest();
				refreshRequest.setDevice_id(Device
						.getUniqueIdentifier(MainActivity.this));
				refreshRequest.setDevice_token(Device
						.getDeviceToken(MainActivity.this));
				refreshRequest.setUsername(enUsername);
				refreshRequest.setPassword(enPassword);
				APIManager.refreshUserData(refreshRequest,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								LoginResponse loginResponse = null;
								try {

									loginResponse = JSON.parseObject(content,
											LoginResponse.class);

									if (loginResponse == null) {
										return;
									}

								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								if (loginResponse.getStatus() == -1) {
									Toast.makeText(
											MainActivity.this,
											"该账号已经在另一台设备进行登录 您的数据将无法进行上传 请注销后重新登录",
											Toast.LENGTH_LONG).show();
								} else {
									UserInfo userInfo = loginResponse.getUserInfo();
									if (userInfo != null) {
										// The user info is saved to the "user_info" file before
										// Constants.initUserInfo runs, with uid and vcode also
										// stored in preferences.
										FileUtil.writeFile(MainActivity.this, "user_info", JSON.toJSONString(userInfo));
										App.getPreferenceManager().setUid(userInfo.getUser_id());
										App.getPreferenceManager().setVCode(userInfo.getVcode());
										Constants.initUserInfo();
										
										//获取到用户设置的目标步数
										UserSettings.getInstance().setTargetSteps(userInfo.getGoal());
										uploadUserDataAutomatic();
									}
								}
							}
						});
			}
		}
	}

	/**
	 * 刷新用户信息后，自动进行数据上传
	 */
	private void uploadUserDataAutomatic() {
		UploadStepManager.uploadDeviceStepAutomatic(MainActivity.this);
	}

	/**
	 * 检查日期是否变更
	 */
	public static boolean checkDate() {
		boolean timeChanged = false;
		String curDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		PreferencesManager pref = App.getPreferenceManager();
		String stepDate = pref.getStepDate("");
		if (!curDate.equals(stepDate)) {
			StepsOfADay stepsOfADay = StepDataManager.getInstance()
					.getStepData();
			if (stepsOfADay != null) {
				// 对原始数据进行切片
				if (stepsOfADay.getStepday().getSteps().size() > 0) {
					DurationRecordManager.getInstance().UpdateStepDay(
							App.getCurrentApp(), stepsOfADay.getDate(),
							stepsOfADay.getStepday());
				}

				if (stepsOfADay.getStepdayByBLE().getSteps().size() > 0) {
					DurationRecordManager.getInstance().UpdateStepDay(
							App.getCurrentApp(),
							stepsOfADay.getDate() + "B",
							stepsOfADay.getStepdayByBLE());
				}
			}

			StepDataManager.getInstance().setStepData(null);

			pref.setStepTimeLength(0L);

			timeChanged = true;

			pref.setRecordUploadTimes(0);

			pref.setAdjustTimeForUpdateDela(0);

			String UUID = Device.getUniqueIdentifier(App.getCurrentApp());
			// Takes the last 12 characters of the identifier as a hex number and reduces it mod
			// 19200000, so the stored ID is always between 0 and 19199999. An identifier shorter
			// than 12 characters, or one that is not hex, makes substring or parseLong throw.
			pref.setDeviceID((int) (Long.parseLong(
					UUID.substring(UUID.length() - 12), 16) % 19200000L)); // 自定义设备编号
		}

		pref.setStepDate(curDate);
		return timeChanged;
	}

	private void initViews() {
		layoutTabs = (LinearLayout) findViewById(R.id.layout_tabs);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutTabs.getLayoutParams();
		// Scales the layout height by screen width over 640. For a 1080-wide screen the factor is
		// 1.6875, so 100 becomes 168, because the compound assignment truncates back to int.
		lp.height *= Constants.screenWidth * 1.0f / 640.0f;
		layoutTabs.setLayoutParams(lp);
	}

	private void setTabs() {
		addTab(TAB_SPORT, null, R.drawable.tab_sport, SportActivity.class);
		addTab(TAB_CALENDAR, null, R.drawable.tab_calendar,

		SportsCalendarActivity.class);

		addTab(TAB_COMPETE, null, R.drawable.tab_compete, MatchActivity.class);
		addTab(TAB_FORUMS, null, R.drawable.tab_forums, FeedListActivity.class);
		addTab(TAB_MORE, null, R.drawable.tab_more,

		PersonalCenterActivity.class);
	}

	/**
	 * The TabHost's own indicator gets null text, so the visible tab bar is the inflated views in
	 * layoutTabs. Each view is tagged with its tab id so that selectTab can match it, and the
	 * order of calls sets the icon order.
	 */
	private void addTab(String id, String tabText, int drawableId,
			Class<?> c) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(id).setIndicator(tabText)
				.setContent(new Intent(this, c)));

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, layoutTabs, false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		tabIndicator.setOnTouchListener(new TabViewTouchListener(tabIndicator));
		tabIndicator.setOnClickListener(new TabViewClickListener(id));
		tabIndicator.setTag(id);
		layoutTabs.addView(tabIndicator);
		tabViews.add(tabIndicator);
	}

	/**
	 * Tab options view Touch Listener
	 */
	private class TabViewTouchListener

	implements View.OnTouchListener {
		private boolean isTouchValid;
		private View tabView;

		public TabViewTouchListener(View tabView) {
			this.tabView = tabView;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouchValid = true;
				onTouchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isTouchValid && !isTouchInside(x, y)) {
					isTouchValid = false;
					onTouchInvalid();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isTouchValid = false;
				onTouchInvalid();
				if (event.getAction() == MotionEvent.ACTION_UP && isTouchInside(x, y)) {
					tabView.performClick();
				}
				break;
			}

			return true;
		}

		private void onTouchDown() {
			setViewPressed(tabView, true);
		}

		private void onTouchInvalid() {
			setViewPressed(tabView, false);
		}

		/**
		 * Takes view-local coordinates, and both edges count as inside: on a 100px-wide tab, x =
		 * 100 is inside and x = 100.5 is not.
		 */
		private boolean isTouchInside(float x, float y) {
			if (x < 0 || x > tabView.getWidth()) {
				return false;
			}
			if (y < 0 || y > tabView.getHeight()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Tab option view Click Listener
	 */
	private class TabViewClickListener

	implements View.OnClickListener {
		private String tabId;

		public TabViewClickListener(String tabId) {
			this.tabId = tabId;
		}

		@Override
		public void onClick(View v) {
			if (!Constants.hasLogin() && !TAB_SPORT.equals(tabId)) {
				Toast.makeText(MainActivity.this, R.string.you_have_not_login,

				Toast.LENGTH_SHORT).show();
				
				if (TAB_CALENDAR.equals(tabId)) {
					startActivityForResult(new Intent(MainActivity.this,

					LoginActivity.class), REQUEST_CODE_LOGIN_CALENDAR);
				} else if (TAB_COMPETE.equals(tabId)) {

					startActivityForResult(new Intent(MainActivity.this,

					LoginActivity.class), REQUEST_CODE_LOGIN_COMPETE);
				} else if (TAB_FORUMS.equals(tabId)) {

					startActivityForResult(new Intent(MainActivity.this,

					LoginActivity.class), REQUEST_CODE_LOGIN_FORUMS);
				} else if (TAB_MORE.equals(tabId)) {

					startActivityForResult(new Intent(MainActivity.this,

					LoginActivity.class), REQUEST_CODE_LOGIN_MORE);
				}

			} else {
				selectTab(tabId);
			}
		}
	}

	/**
	 * Marks exactly one indicator as selected by comparing tags, then switches the TabHost content
	 * to match. An unknown id leaves all icons unselected.
	 */
	public void selectTab(String tabId) {
		LogUtil.d("select tab " + tabId);
		for (View v : tabViews) {
			setViewSelected(v, v.getTag().equals(tabId));
		}
		getTabHost().setCurrentTabByTag(tabId);
	}

	private void setViewPressed(View view, boolean pressed) {
		ViewUtil.setViewPressed(view, pressed);
	}

	private void setViewSelected(View view, boolean selected) {
		ViewUtil.setViewSelected(view, selected);
	}

	@Override
	public void onBackPressed() {
		// Finishes at once rather than passing the press to TabActivity.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the user is logged in, the requested tab is opened, and the reset broadcast to the
		// sport screen is sent for every request code, including ones not listed. A result without
		// a login goes to the superclass instead.
		if (Constants.hasLogin()) {

			switch (requestCode) {
			case REQUEST_CODE_LOGIN_CALENDAR:
				selectTab(TAB_CALENDAR);
				break;
			case REQUEST_CODE_LOGIN_COMPETE:
				selectTab(TAB_COMPETE);
				break;
			case REQUEST_CODE_LOGIN_FORUMS:
				selectTab(TAB_FORUMS);
				break;
			case REQUEST_CODE_LOGIN_MORE:
				selectTab(TAB_MORE);
				break;
			}
			sendBroadcast(new Intent("com.vellevan.ewalking.activity.SportActivity.RECEIVER_RESET_DATA"));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
