/*
 * Shows the logged-in user's profile from the shared Constants.userInfo and holds two switches
 * whose state is kept in Preferences and announced by broadcasts. onCreate builds the avatar image
 * options in initData, then initView fills the views and wires the handlers for about, edit and
 * logout. Editing comes back through onActivityResult, which redraws the avatar, name and slogan.
 * Logout asks for confirmation and sends a logout request. In onFinish, which the HTTP library
 * calls after success or failure alike, it stops step counting, clears the stored user and step
 * data, closes the screens and ends the process.
 */
package com.vellevan.ewalking.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.PreferencesManager;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.lifesense.DeviceListActivity;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.model.net.LogoutRequest;
import com.vellevan.ewalking.service.StepCounterService;
import com.vellevan.ewalking.util.BrightnessUtil;
import com.vellevan.ewalking.util.StepDataManager;

import totem.util.Device;
import totem.util.FileUtil;
import totem.util.LogUtil;
import totem.widget.SwitchButton;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PersonalCenterActivity";
	
	public static final String BROADCAT_RECEIVER_REFRESH = "com.vellevan.ewalking.activity.PersonalCenterActivity.refresh";
	
	/**
	 * Preference key for the phone step counter switch; initView reads it with a default of true,
	 * so counting is on until the user turns it off.
	 */
	public static final String USE_MOBILE_COUNTER = "useMobileStepCounter";
	/**
	 * Preference key for the keep-bright switch; it defaults to false when never set.
	 */
	public static final String MOBIEL_KEEP_LIGHT = "mobileKeepLigint";
	
	private Context mContext = null;
	//----------	[start]  控件	-------------
	private SwitchButton mobileStepCounterSwitch;//启用手机计步器
	private SwitchButton mobileKeepLightSwitch;//保持屏幕亮度
	
	//----------	[end] 	 控件	-------------
	
	private DisplayImageOptions opts;
	/**
	 * Picks the default avatar by sex: 0 selects default_avatar_0 and any other value
	 * default_avatar_1. The same drawable is shown while loading, for an empty URI and on failure.
	 * With no user info, opts stays null and only a log line is written.
	 */
	private void initData(){
		if(Constants.userInfo == null){
			LogUtil.dd(TAG, "用户信息为空");
		}else{
			opts = new DisplayImageOptions.Builder()
				.showStubImage(Constants.userInfo.getSex()==0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1) 
				.showImageForEmptyUri(Constants.userInfo.getSex()==0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1) // image连接地址为空时
				.showImageOnFail(Constants.userInfo.getSex()==0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_center);
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// initData must run before initView, because initView passes opts to the image loader.
		initData();
		initView();
	}
	
	private void initView(){
		nvSetTitle(R.string.personal_center);
		
		UserInfo userInfo = Constants.userInfo;
		
		if(userInfo != null){
			// The name shown is the nick name when getIsrname() returns 0, otherwise the real
			// name. The email field shows the last login username, or an empty string if none is
			// stored.
			ImageLoader.getInstance().displayImage(userInfo.getIcon(), (ImageView)findViewById(R.id.personal_iv_avatar), opts);
			((TextView)findViewById(R.id.tv_name))
					.setText(userInfo.getIsrname()==0 ? userInfo.getNick_name():userInfo.getName());
			((TextView)findViewById(R.id.tv_score))
					.setText(getString(R.string.score_jifen_n, userInfo.getScore()));//积分  或者积分：n
			((TextView)findViewById(R.id.tv_email)).setText(App.getPreferenceManager().getLoginPreviousUsername(""));
			((TextView)findViewById(R.id.tv_introduction)).setText(userInfo.getSlogan());
			((TextView)findViewById(R.id.tv_goal_steps))
					.setText(getString(R.string.goal_steps_n,userInfo.getGoal()));
		}
		
		mobileStepCounterSwitch = (SwitchButton)findViewById(R.id.step_counter_switch);
		boolean mobileStepCounter = Preferences.getPreferences(this).getBoolean(USE_MOBILE_COUNTER, true);
		// The stored state is applied before the listener is attached, so restoring it sends no
		// broadcast.
		mobileStepCounterSwitch.setChecked(mobileStepCounter);
		
		mobileStepCounterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
				setMobileStepCounterState(checked);
			}
		});
		
		mobileKeepLightSwitch = (SwitchButton)findViewById(R.id.keep_light_switch);
		boolean mobileKeepLight = Preferences.getPreferences(this).getBoolean(MOBIEL_KEEP_LIGHT, false);
		mobileKeepLightSwitch.setChecked(mobileKeepLight);
		
		mobileKeepLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
				setMobileKeepLightState(checked);
			}
		});
		
		initListener();
	}
	
	private void initListener(){
		findViewById(R.id.btn_info).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		((View)findViewById(R.id.btn_edit)).setOnClickListener(this);
	}
	
	/**
	 * Saves the choice, then sends a system-wide broadcast with the SportActivity reset action and
	 * a flag of startCounting or stopCounting. The keep-bright switch uses the local broadcast
	 * manager instead.
	 */
	public void setMobileStepCounterState(boolean useMobileStepCounter){
		Preferences.getPreferences(this).putBoolean(USE_MOBILE_COUNTER, useMobileStepCounter);
		
		Intent intent = new Intent("com.vellevan.ewalking.activity.SportActivity.RECEIVER_RESET_DATA");
		if(useMobileStepCounter){
			intent.putExtra("flag", "startCounting");
		}else{
			intent.putExtra("flag", "stopCounting");
		}
		PersonalCenterActivity.this.sendBroadcast(intent);
	}
	
	/**
	 * Turning the option on switches to automatic brightness only when it is not already active.
	 * Turning it off leaves the brightness mode as it is. Both branches update the global
	 * KEEP_SCREEN_BRIGHT flag before sending the local "change_lock" broadcast, so receivers read
	 * the new value.
	 */
	public void setMobileKeepLightState(boolean useMobileKeepLight){
		Preferences.getPreferences(this).putBoolean(MOBIEL_KEEP_LIGHT, useMobileKeepLight);
		if(useMobileKeepLight){
			if (!BrightnessUtil.isAutoBrightness(this))
			BrightnessUtil.startAutoBrightness(this);
			Constants.Config.KEEP_SCREEN_BRIGHT = true;
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("change_lock"));
		}else{
			Constants.Config.KEEP_SCREEN_BRIGHT = false;
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("change_lock"));
		}
	}
	
	public void openShareSetting(View view)
	{
		Intent intent = new Intent(this, ShareSettingActivity.class);
		startActivity(intent);
	}
	
	public void openWearableDevice(View view)
	{
		Intent intent = new Intent(this, DeviceListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_info:
			startActivity(new Intent(PersonalCenterActivity.this, AboutActivity.class));
			break;
		case R.id.btn_edit:{
			// The result returns to onActivityResult under REQUEST_EDIT_PERSION.
			startActivityForResult(new Intent(PersonalCenterActivity.this, EditPersonDataActivity.class), REQUEST_EDIT_PERSION);
			break;
		}
		// The automatic step upload is started before the dialog appears, so it runs even if the
		// user then cancels.
		case R.id.btn_logout:{
			if(SportActivity.instance != null)
				SportActivity.instance.uploadDeviceStepAutomatic(App.getCurrentApp(), 0, Constants.LogicControl.EnumUploadDeviceStepType.Auto.value);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.are_you_sure_to_logout);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
				}
			});
			
			// The cancel button only dismisses the dialog.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			// The back key and a touch outside also dismiss the dialog without logging out.
			builder.setCancelable(true);
			Dialog d = builder.create();
			d.setCanceledOnTouchOutside(true);
			d.show();
		}
			break;

		}
	}
	
	/**
	 * The request carries the device's unique identifier and the current uid. All cleanup is in
	 * onFinish, so it does not depend on the server's answer.
	 */
	public void logout(){
		LogoutRequest request = new LogoutRequest();
		request.setDevice_id(Device.getUniqueIdentifier(this));
		request.setUser_id(Constants.uid);
		APIManager.logout(request, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				showLoading(R.string.logouting);
			}
			
			/**
			 * 完成后清除当前用户缓存数据(用户信息、uid、vcode、计步数据)，然后结束应用程式
			 */
			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
				// The stop flag is sent through startService, so the step counter service receives
				// it as an intent.
				startService(new Intent(PersonalCenterActivity.this, 
						StepCounterService.class).putExtra("flag", StepCounterService.FLAG_STOP));
				// The stored user record is overwritten with an empty string and the uid and vcode
				// are blanked, so no saved login survives.
				FileUtil.writeFile(App.getCurrentApp(), "user_info", "");
				App.getPreferenceManager().setUid("");
				App.getPreferenceManager().setVCode("");
				Constants.initUserInfo();
				
				// Clears the in-memory step period data, the stored step date and time length, and
				// the saved step-number file.
				StepDataManager.getInstance().clearDataForStepPeriod();
				PreferencesManager pref = App.getPreferenceManager();
				pref.setStepDate(null);
				pref.setStepTimeLength(0L);
				FileUtil.deleteFile(App.getCurrentApp(), "USER_STEP_NUMBER_DATA_0");
				
				Constants.LogicControl.FIRST_LOGIN_IN = false;
				
				//清除数据，结束应用程式
				if(SportActivity.instance != null){	SportActivity.instance.finish(); }
				// Finishing the parent, when a tab host holds this screen, closes the host.
				// System.exit then ends the process, so static state such as
				// Constants.userInfo starts fresh on the next launch.
				if(getParent() != null){ getParent().finish(); } else { finish(); }
				System.exit(0);	//退出应用程式
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * Clears SportActivity's flag before launching MainActivity from the application context. That
	 * context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed.
	 */
	private void restart() {
		SportActivity.clearInstanceWhenDestroy=false;
		Context context = App.getCurrentApp();
		context.startActivity(
				new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		getParent().finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT_PERSION:
			if(resultCode == RESULT_OK){
				// Runs only on RESULT_OK. It redraws the avatar, name and slogan but not the score
				// or goal fields.
				ImageLoader.getInstance().displayImage(Constants.userInfo.getIcon(),
						(ImageView) findViewById(R.id.personal_iv_avatar), opts);
				((TextView) findViewById(R.id.tv_name)).setText(Constants.userInfo.getIsrname() == 0 ? Constants.userInfo.getNick_name() : Constants.userInfo.getName());
				((TextView) findViewById(R.id.tv_introduction)).setText(Constants.userInfo.getSlogan());
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public interface ILogoutListener{
		public void logouted();
	}
	
	/**
	 * Request code that links the edit screen's result to onActivityResult.
	 */
	public static final int REQUEST_EDIT_PERSION = 0;
}
