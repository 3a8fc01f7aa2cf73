/*
 * Signs a user in. Username and password must be non-empty, are encrypted with AESHelper and are
 * sent with the device's identifier and token through APIManager.login. On success, the returned
 * user info is written to the "user_info" file and to preferences, shared state in Constants and
 * UserSettings is updated, and MainActivity replaces this screen. A status of -1 opens a dialog
 * whose confirm button repeats the whole login with force_unbind set to 1. onPause stores the
 * username and hashed password only after a login has succeeded.
 */
package com.vellevan.ewalking.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.PreferencesManager;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.model.net.LoginRequest;
import com.vellevan.ewalking.model.net.LoginResponse;

import totem.util.AESHelper;
import totem.util.Device;
import totem.util.FileUtil;
import totem.util.StringUtil;

public class LoginActivity extends BaseActivity {

	public static final String AESKEY = "YOUR_AES_KEY";

	private EditText etUserName;
	private EditText etPassword;
	/**
	 * This is set only in onSuccess and decides whether onPause saves the credentials.
	 */
	private boolean loginSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		initViews();
	}

	private void initViews() {
		nvSetTitle(R.string.login);
		nvSetRightButtonText(R.string.login);
		nvShowLeftButton(false);
		nvShowRightButton(true);

		etUserName = (EditText) findViewById(R.id.et_username);
		etPassword = (EditText) findViewById(R.id.et_password);
		
		// Fills in the username that onPause saved after the last successful login.
		etUserName.setText(App.getPreferenceManager().getLoginPreviousUsername(null));

		initListeners();
	}

	private void initListeners() {
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A first attempt from the button never forces an unbind.
				checkInputAndLogin(false);
			}

		});
	}
	
	private String getInputUserName() {
		// The value is not trimmed, so text made only of spaces counts as filled in.
		return etUserName.getText().toString();
	}
	
	private String getInputPassword() {
		return etPassword.getText().toString();
	}

	// forceUnbind: log in even if the account is bound to another device
	private void checkInputAndLogin(boolean forceUnbind) {
		String username = getInputUserName();
		String password = getInputPassword();

		boolean isInputOk = true;
		// Each empty field is flagged on its own, so both errors can show at once.
		if (TextUtils.isEmpty(username)) {
			etUserName
					.setError(getString(R.string.prompt_please_input_user_name));
			isInputOk = false;
		}
		if (TextUtils.isEmpty(password)) {
			etPassword
					.setError(getString(R.string.prompt_please_input_password));
			isInputOk = false;
		}
		if (isInputOk) {
			String enUsername = AESHelper.encrypt(username, AESKEY);
			// The password is hashed to MD5, lowercased, then encrypted. onPause stores the same
			// lowercase hash.
			String enPassword = AESHelper.encrypt(StringUtil.toMD5(password).toLowerCase(), AESKEY);
			
			LoginRequest request = new LoginRequest();
			request.setDevice_id(Device.getUniqueIdentifier(LoginActivity.this));
			request.setDevice_token(Device.getDeviceToken(LoginActivity.this));
			request.setUsername(enUsername);
			request.setPassword(enPassword);
			// The server receives the flag as the integer 1 or 0.
			request.setForce_unbind(forceUnbind ? 1 : 0);
			APIManager.login(request, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// The progress dialog stays up from onStart until onFinish, including when a
					// parse error returns early.
					showSystemProgressDialog(null, getString(R.string.logining));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideSystemProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);

					LoginResponse response = null;
					try {
						response = JSON.parseObject(content,
								LoginResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.data_format_error);
						return;
					}

					if (response.isSuccess()) {
						loginSuccess = true;
						
						PreferencesManager pref = App.getPreferenceManager();
						// The stored step date and step time length are cleared before the new
						// user's data is saved.
						pref.setStepDate(null);
						pref.setStepTimeLength(0);
						
						UserInfo userInfo = response.getUserInfo();
						FileUtil.writeFile(LoginActivity.this,
								"user_info",
								JSON.toJSONString(userInfo));
						
						// The user_info file and these preferences are written before
						// Constants.initUserInfo is called, and the goal is copied into
						// UserSettings afterwards.
						App.getPreferenceManager().setUid(userInfo.getUser_id());
						App.getPreferenceManager().setVCode(userInfo.getVcode());
						Constants.initUserInfo();
						Constants.LogicControl.FIRST_LOGIN_IN = true;
						UserSettings.getInstance().setTargetSteps(userInfo.getGoal());
						
						showToast(R.string.login_success);
						setResult(RESULT_OK);
						// finish removes this screen, so pressing back from MainActivity does not
						// come back to the login form.
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();

					} else if (response.getStatus() == -1) {
						// Account is bound to another device: ask before unbinding it
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle(R.string.prompt_warning);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage(R.string.login_unbind_old_device_prompt);
						builder.setCancelable(true);
						builder.setPositiveButton(R.string.continue_login, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Runs the full login again, re-reading the fields, with
								// force_unbind set to 1.
								checkInputAndLogin(true);
								
							}
						});
						// Cancel only closes the dialog; no request is sent and the user stays on
						// the login form.
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						Dialog dialog = builder.create();
						// The dialog can also be dismissed by back or an outside touch, which has
						// the same effect as Cancel.
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}else{
						// Any other failure status shows the server's message and leaves the form
						// as it is.
						showToast(response.getMessage());
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast(R.string.loading_server_failure);
				}
			});
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The fields are read when the screen pauses. After a success, this happens as
		// MainActivity starts and the screen finishes, so the credentials just used are the ones
		// saved.
		if (loginSuccess) {
			App.getPreferenceManager().setLoginPreviousUsername(getInputUserName());
			App.getPreferenceManager().setLoginPreviousPassword(StringUtil.toMD5(getInputPassword()).toLowerCase());
			
		}
	}
}
