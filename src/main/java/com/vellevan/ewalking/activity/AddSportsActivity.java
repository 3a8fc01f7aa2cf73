/*
 * Lets the user record a manual sports session for one day and publish it to the server, with
 * optional auto-sharing to social platforms. onCreate loads the cached favourite sports list,
 * reads the target date from the intent, wires the views and then refreshes the favourites from
 * the server. The user picks start and end times through a time-picker dialog and a sports type
 * through a popup. The release button checks all three choices and builds a step record from them.
 * It then posts the record through addCalendar and shares a summary text to the enabled platforms.
 */
package com.vellevan.ewalking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.AddCalendarRequest;
import com.vellevan.ewalking.model.net.BaseResponse;
import com.vellevan.ewalking.model.net.MyFavSportRequest;
import com.vellevan.ewalking.model.net.MyfavSportResponse;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;
import com.vellevan.ewalking.pw.SportsChoosePW;
import com.vellevan.ewalking.share.OnekeyShare;
import com.vellevan.ewalking.share.WechatMomentShare;
import com.vellevan.ewalking.util.SportsTypeUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddSportsActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private LinearLayout showLayout;
	/**
	 * Day the record belongs to, parsed from the "currentDate" intent extra; if parsing fails it
	 * keeps the current date.
	 */
	private Calendar currentCalendarDate = Calendar.getInstance();
	/**
	 * Confirmed start time. It is replaced by a clone of startCalendarMoment only when a picked
	 * time passes validation, so a rejected pick never alters it.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	/**
	 * Working copy that receives each picked hour and minute on the intent's date before
	 * validation decides whether to accept it into startCalendar or endCalendar.
	 */
	private Calendar startCalendarMoment = Calendar.getInstance();
	private Calendar endCalendarMoment = Calendar.getInstance();
	private TextView startTime;
	private TextView endTime;
	private TextView sportsTypeText;
	private EditText shareSlogan;
	private NumberFormat numberFormat;
	private SportsTypeUtil.SportsTypeXml selectSportsType;

	/**
	 * Favourite sports offered first in the chooser popup. Both the cache load and the server load
	 * replace a null list with an empty one, so this field never becomes null.
	 */
	private List<SportsTypeUtil.SportsTypeXml> favSports = new ArrayList<SportsTypeUtil.SportsTypeXml>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_new_sports);
		super.onCreate(savedInstanceState);
		// The cache file name is per user, keyed by Constants.uid. Cached favourites can then
		// appear before the network request returns.
		favoriteSportsCacheFileName = FAVORITE_SPORTS_CACHE_PREFIX + Constants.uid + ".json";
		loadFavoriteSportsFromCache();

		nvSetTitle(R.string.add_new_sports);
		nvShowRightButton(false);
		nvSetLeftButtonText(R.string.title_cancel);

		getIntentData();
		initView();
		showEditTextHintData();
		initListener();
		loadMyfavSports();
	}

	private static final String FAVORITE_SPORTS_CACHE_PREFIX = "favoriteSportsCacheFileName";

	/**
	 * Static, so every instance shares it; onCreate reassigns it for the current uid before any
	 * read or write.
	 */
	private static String favoriteSportsCacheFileName = "favoriteSportsCacheFileName";

	/**
	 * Fills favSports from the last successful server response that loadMyfavSports wrote to disk.
	 * An empty or absent file leaves the list unchanged.
	 */
	private void loadFavoriteSportsFromCache() {
		String content = readFile(favoriteSportsCacheFileName);
		if (content != null && content.length() > 0) {
			MyfavSportResponse response = JSON.parseObject(content,
					MyfavSportResponse.class);
			if (response.isSuccess()) {
				if (response.getFavSports() == null) {
					response.setFavSports(new ArrayList<SportsTypeUtil.SportsTypeXml>());
				}
				favSports = response.getFavSports();
			}
		}
	}

	/**
	 * Parses the "yyyy-MM-dd" date extra and copies its year, month and day into both moment
	 * calendars. Hour and minute are left as creation time until the dialog overwrites them.
	 */
	private void getIntentData() {

		try {
			getIntent().getStringExtra("currentDate");
			Date currentDate = new SimpleDateFormat("yyyy-MM-dd")
					.parse(getIntent().getStringExtra("currentDate"));
			currentCalendarDate.setTime(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMaximumIntegerDigits(2);

		startCalendarMoment
				.set(Calendar.YEAR, currentCalendarDate.get(Calendar.YEAR));
		startCalendarMoment.set(Calendar.MONTH,
				currentCalendarDate.get(Calendar.MONTH));
		startCalendarMoment.set(Calendar.DAY_OF_MONTH,
				currentCalendarDate.get(Calendar.DAY_OF_MONTH));

		endCalendarMoment.set(Calendar.YEAR,
				currentCalendarDate.get(Calendar.YEAR));
		endCalendarMoment.set(Calendar.MONTH,
				currentCalendarDate.get(Calendar.MONTH));
		endCalendarMoment.set(Calendar.DAY_OF_MONTH,
				currentCalendarDate.get(Calendar.DAY_OF_MONTH));

	}

	private void initView() {
		startTime = (TextView) findViewById(R.id.start_time_text);
		endTime = (TextView) findViewById(R.id.end_time_text);
		sportsTypeText = (TextView) findViewById(R.id.sports_type_text);
		shareSlogan = (EditText) findViewById(R.id.share_sloage);
	}

	/**
	 * Asynchronously fetches the user's favourite sports. On success it replaces favSports and
	 * rewrites the cache file with the raw response, so the next launch starts from this data.
	 */
	private void loadMyfavSports() {
		MyFavSportRequest request = new MyFavSportRequest();
		request.setUser_id(Constants.uid);
		request.setVcode(Constants.vcode);
		APIManager.getMyfavSports(request, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {

					MyfavSportResponse response = JSON.parseObject(content,
							MyfavSportResponse.class);
					if (response.isSuccess()) {
						if (response.getFavSports() == null) {
							response.setFavSports(new ArrayList<SportsTypeUtil.SportsTypeXml>());
						}

						favSports = response.getFavSports();
						writeFile(favoriteSportsCacheFileName, content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * Estimates a step count from MET and minutes. For example, met 5.8, stepSize 66.7 and time 30
	 * gives (5.8/2.9)·(66.7/66.7)·30 = 60, truncated to int.
	 */
	private int calPaceBySports(float met, int time) {
		return (int) ((met / 2.9) * (66.7 / Constants.stepSize) * time);
	}

	/**
	 * Calories as weight × minutes × MET / 60. For example, 60 × 30 × 4 / 60 = 120.
	 */
	private float calCalorieForHand(float minute, float met) {
		return Constants.userInfo.getWeight() * minute * met * 1 / 60f;
	}

	// 运动记录
	private SportsCalendarResponse.StepRecord stepRecord;

	/**
	 * Builds the local step record returned to the caller and, separately, the request sent to the
	 * server. Both use the confirmed startCalendar and endCalendar, and it needs selectSportsType
	 * to be non-null.
	 */
	private void addCalendar() {
		stepRecord = new SportsCalendarResponse.StepRecord();
		stepRecord.setUid(Constants.uid);
		stepRecord.setDate(getIntent().getStringExtra("currentDate"));
		stepRecord.setIs_verified(0);
		// Length in whole seconds. For example, 08:00 to 08:45 gives 2700.
		stepRecord.setLength((endCalendar.getTimeInMillis() - startCalendar
				.getTimeInMillis()) / 1000);

		// Minutes are truncated, so a 90-second session counts as 1 minute for pace and calorie.
		int timeMinute = (int) ((endCalendar.getTimeInMillis() - startCalendar
				.getTimeInMillis()) / (1000 * 60));
		stepRecord.setPace(calPaceBySports(selectSportsType.getMet(),
				timeMinute));
		stepRecord.setCalorie(calCalorieForHand(timeMinute,
				selectSportsType.getMet()));
		stepRecord.setNote(shareSlogan.getText().toString());
		stepRecord.setSports_type(selectSportsType.getType());

		stepRecord.setStart_time(startCalendar.getTimeInMillis() / 1000);
		stepRecord.setDevice(2);
		AddCalendarRequest request = new AddCalendarRequest();
		request.setUser_id(Constants.uid);
		request.setSports_type(selectSportsType.getType());
		request.setSports_type_name(selectSportsType.getName());
		request.setDate(getIntent().getStringExtra("currentDate"));
		// The server gets the start as seconds since midnight. For example, 08:30 gives 8·3600 +
		// 30·60 = 30600.
		request.setStart_time(startCalendar.get(Calendar.HOUR_OF_DAY) * 3600
				+ startCalendar.get(Calendar.MINUTE) * 60);
		request.setLength((endCalendar.getTimeInMillis() - startCalendar
				.getTimeInMillis()) / 1000);

		request.setDevice_type(2);
		request.setNote(shareSlogan.getText().toString());
		APIManager.addCalendar(request, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoading(R.string.log_releaseing);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					BaseResponse response = JSON.parseObject(content,
							BaseResponse.class);
					if (response.isSuccess()) {
						Intent data = new Intent();
						data.putExtra("stepRecord",
								JSON.toJSONString(stepRecord));
						setResult(RESULT_OK, data);

						sendBroadcast(new Intent(
								"com.ewalking.activity.SportsCalendarActivity.refresh"));

						showToast("发布成功");
						finish();
					} else {
						showToast(response.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.loading_server_failure);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
		});

	}

	/**
	 * Builds the hint from the enabled auto-share platforms, each followed by "、". The trailing
	 * separator is cut with substring. With no platform enabled, the buffer stays empty and the
	 * plain hint is used.
	 */
	private void showEditTextHintData() {
		StringBuffer buffer = new StringBuffer();
		if (UserSettings.getInstance().isAutoShare2SinaWeibo(false)) {
			buffer.append("新浪微博、");
		}
		if (UserSettings.getInstance().isAutoShare2Weixin(false)) {
			buffer.append("微信、");
		}
		if (UserSettings.getInstance().isAutoShare2QQWeibo(false)) {
			buffer.append("腾讯微博、");
		}
		if (UserSettings.getInstance().isAutoShare2RenRen(false)) {
			buffer.append("人人网、");
		}
		if ("".equals(buffer.toString())) {
			shareSlogan.setHint("请输入你的运动心得");
		} else {
			shareSlogan
					.setHint("请输入你的运动心得，将会自动转发至"
							+ buffer.toString().substring(0,
									buffer.toString().length() - 1));
		}
	}

	private void initListener() {
		findViewById(R.id.start_time_layout).setOnClickListener(this);
		findViewById(R.id.end_time_layout).setOnClickListener(this);
		findViewById(R.id.sports_type_layout).setOnClickListener(this);
		findViewById(R.id.add_release_btn).setOnClickListener(this);
	}

	/**
	 * Shows a 24-hour time picker preset to the current start or end value; flagStartOrEnd true
	 * edits the start. The picked time is applied only when the dialog is confirmed.
	 */
	private void showDialogDateTime(final boolean flagStartOrEnd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.please_choose_time);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_time_choose, null);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		if (flagStartOrEnd) {
			timePicker.setCurrentHour(startCalendar
					.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(startCalendar.get(Calendar.MINUTE));
		} else {
			timePicker.setCurrentHour(endCalendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(endCalendar.get(Calendar.MINUTE));
		}

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			}
		});

		builder.setView(view);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						timePicker.clearFocus();

						// A start is rejected if it is later than now. It is also rejected if an
						// end has already been confirmed (its label no longer shows the
						// placeholder) and that end is earlier than the new start.
						if (flagStartOrEnd) {
							startCalendarMoment.set(Calendar.HOUR_OF_DAY,
									timePicker.getCurrentHour());
							startCalendarMoment.set(Calendar.MINUTE,
									timePicker.getCurrentMinute());

							Calendar nowCalendar = Calendar.getInstance();
							if (startCalendarMoment.getTimeInMillis() > nowCalendar
									.getTimeInMillis()) {
								showToast("开始时间选择有误，还没到点！");
							} else if (!"结束时间".equals(endTime.getText()
									.toString())
									&& (endCalendar.getTimeInMillis() < startCalendarMoment
											.getTimeInMillis())) {
								showToast("时间选择有误！");
							} else {
								// 复制一份，避免之后选错时间时改动已确认的开始时间
								startCalendar = (Calendar) startCalendarMoment.clone();
								startTime.setText(new SimpleDateFormat("HH:mm")
										.format(startCalendar.getTime()));
							}
						} else {
							endCalendarMoment.set(Calendar.HOUR_OF_DAY,
									timePicker.getCurrentHour());
							endCalendarMoment.set(Calendar.MINUTE,
									timePicker.getCurrentMinute());

							// An end is rejected if it is later than now. It is also rejected if a
							// start has already been confirmed and the new end is earlier than it.
							// Equal start and end are accepted, giving a zero-length record.
							Calendar nowCalendar = Calendar.getInstance();
							if (endCalendarMoment.getTimeInMillis() > nowCalendar
									.getTimeInMillis()) {
								showToast("结束时间选择有误，还没到点！");
							} else if (!"开始时间".equals(startTime.getText()
									.toString())
									&& (endCalendarMoment.getTimeInMillis() < startCalendar
											.getTimeInMillis())) {
								showToast("时间选择有误！");
							} else {
								// 复制一份，避免之后选错时间时改动已确认的结束时间
								endCalendar = (Calendar) endCalendarMoment.clone();
								endTime.setText(new SimpleDateFormat("HH:mm")
										.format(endCalendar.getTime()));
							}
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_time_layout:
			showDialogDateTime(true);
			break;
		case R.id.end_time_layout:
			showDialogDateTime(false);
			break;
		// Opens the sports chooser with favourites and the full type list. The callback stores the
		// chosen type and shows its name, which also replaces the placeholder label that the
		// release check tests for.
		case R.id.sports_type_layout:

			SportsChoosePW sportsChoosePW = new SportsChoosePW();
			sportsChoosePW.showSportsChoosePw(favSports,
					Constants.sportsTypeXmls, findViewById(R.id.prompt_pw),
					(RelativeLayout) findViewById(R.id.end_time_layout),
					(LinearLayout) findViewById(R.id.linear_layout), this,
					new SportsChoosePW.SportsListner() {

						@Override
						public void sportsChooseSelected(SportsTypeUtil.SportsTypeXml sportsType) {
							selectSportsType = sportsType;
							sportsTypeText.setText(sportsType.getName());
						}
					});

			break;
		case R.id.add_release_btn:
			// The labels still showing their placeholder text mean the choice was never confirmed;
			// the checks run in start, end, type order.
			if ("开始时间".equals(startTime.getText().toString())) {// 未选定开始时间
				showToast("请选择开始时间！");
				return;
			}

			if ("结束时间".equals(endTime.getText().toString())) {// 未选定结束时间
				showToast("请选择结束时间！");
				return;
			}

			if ("运动方式".equals(sportsTypeText.getText().toString())) {
				showToast("请选择运动方式！");
				return;
			}

			// addCalendar only starts the upload. It sets stepRecord synchronously, so the share
			// text below can read it, and sharing runs without waiting for the server result.
			addCalendar();

			// 自动分享的平台
			ArrayList<Platform> plats = new ArrayList<Platform>();
			
			// Platforms collected here go to the one-key share dialog. WeChat Moments is not added
			// to this list; it is shared directly through WechatMomentShare.
			if(UserSettings.getInstance().isAutoShare2RenRen(false)){
				Platform renrenShare = ShareSDK.getPlatform(getApplicationContext(), "Renren");
				plats.add(renrenShare);
			} 

			if (UserSettings.getInstance().isAutoShare2SinaWeibo(false)) {
				Platform sinaShare = ShareSDK.getPlatform(getApplicationContext(), "SinaWeibo");
				plats.add(sinaShare);
			}

			if (UserSettings.getInstance().isAutoShare2QQWeibo(false)) {
				Platform qqWeiboShare = ShareSDK.getPlatform(getApplicationContext(), "TencentWeibo");
				plats.add(qqWeiboShare);
			}

			if (UserSettings.getInstance().isAutoShare2Weixin(false)) {
				WechatMomentShare ws = new WechatMomentShare(this);
				ws.shareText(shareSlogan.getText().toString());
				ws.shareTitle("分享微信朋友圈");
				ws.shareType(1);
				ws.wechantShare();
			}
			try {
				// Reformats the record's "yyyy-MM-dd" date as month and day for the share
				// template. A parse failure skips the one-key share, but the upload has already
				// been sent.
				Date date = new SimpleDateFormat("yyyy-MM-dd")
						.parse(stepRecord.getDate());
				String dateString = new SimpleDateFormat("MM月dd日").format(date);
				String startTime = new SimpleDateFormat("HH:mm")
						.format(startCalendar.getTime());
				String endTime = new SimpleDateFormat("HH:mm")
						.format(endCalendar.getTime());
				int totalPace = stepRecord.getPace();
				// This local formatter shadows the field and allows two decimal places for the
				// calorie value. For example, 120.456 is shown as 120.46.
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setGroupingUsed(false);
				numberFormat.setMaximumFractionDigits(2);
				String calorieStr = numberFormat.format(stepRecord.getCalorie());
				String shareText = getString(R.string.platform_share_text,
						dateString, startTime, endTime,
						sportsTypeText.getText().toString(), totalPace + "",
						calorieStr);

				// 一键分享
				OnekeyShare oks = new OnekeyShare();
				oks.setText(shareText + shareSlogan.getText().toString());
				oks.setTitle("分享");
				oks.setTitleUrl("http://walking-site.example");
				oks.setSite("示例站点");
				oks.setComment("分享");
				oks.setSiteUrl("http://walking-site.example");

				oks.setPlatforms(plats);
				// The share dialog appears only when at least one non-WeChat platform is enabled.
				if (plats.size() != 0) {
					oks.show(getApplicationContext());

				}

			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			break;
		default:
			break;
		}
	}
}
