/*
 * Exercises the login screen against the local test server: empty fields, rejected accounts, a
 * good login, and an account already bound to another phone. Tests type into the screen through
 * submit(), which presses the login button and waits for the answer. They then check the toast,
 * the device the server has bound and the session kept in files, preferences and Constants.
 * loginElsewhere() posts straight to the server's HTTP API so that a second phone holds the
 * account before the app tries.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import totem.util.AESHelper;
import totem.util.Device;
import totem.util.FileUtil;
import totem.util.StringUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.model.UserInfo;

public class LoginTest extends AppTestCase {

	/** Another phone logs in to the account through the server's HTTP API (force_unbind 1); returns the answer. */
	static String loginElsewhere(BackendServer server, String user, String password) throws Exception {
		// The user name is encrypted as typed. The password is first turned into its lowercase MD5
		// and then encrypted. Both are URL-encoded because the encrypted text goes into a form
		// body.
		String form = "device_id=other-phone&device_token=t&force_unbind=1&username="
				+ URLEncoder.encode(AESHelper.encrypt(user, LoginActivity.AESKEY), "UTF-8") + "&password="
				+ URLEncoder.encode(AESHelper.encrypt(StringUtil.toMD5(password).toLowerCase(), LoginActivity.AESKEY), "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ewalking/login.php").openConnection();
		// Setting doOutput makes the connection send the form as a POST body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole body one token; an empty body would make next() throw.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	/** Types the account into the login screen, presses its login button and lets the server answer. */
	static void submit(LoginActivity login, String user, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.navigation_right_button).performClick();
		// Waiting lets the server's answer reach the screen before the caller checks toasts or
		// stored state.
		waitForServer();
	}

	@Test
	public void emptyFieldsArePromptedAndNothingIsSent() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "", "");
		assertEquals(login.getString(R.string.prompt_please_input_user_name),
				((EditText) login.findViewById(R.id.et_username)).getError().toString());
		assertEquals(login.getString(R.string.prompt_please_input_password),
				((EditText) login.findViewById(R.id.et_password)).getError().toString());
		// No device is bound for user id 1, which shows that no login request reached the server.
		assertNull(server.getBoundDevice("1"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordOrUnknownUserShowsTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "alice", "alice124");
		// The toast text is the server's own message for each failure.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		submit(login, "nobody", "alice123");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertNull(server.getBoundDevice("1"));
		assertFalse(Constants.hasLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightAccountFromALockedTabStoresTheSessionAndOpensMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.layout_tabs)).getChildAt(3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		submit(login, "alice", "alice123");

		App app = App.getCurrentApp();
		// The session is written in three places (the user_info file as JSON, the preferences, and
		// the static Constants), and all three must agree on user id and vcode.
		UserInfo stored = JSON.parseObject(FileUtil.readFile(app, "user_info"), UserInfo.class);
		assertEquals("1", stored.getUser_id());
		assertEquals("1", App.getPreferenceManager().getUid(""));
		assertTrue(stored.getVcode().length() > 0);
		assertEquals(stored.getVcode(), App.getPreferenceManager().getVCode(""));
		assertEquals("1", Constants.uid);
		assertEquals(stored.getVcode(), Constants.vcode);
		assertEquals("Alice", Constants.userInfo.getNick_name());
		assertEquals(0.68, Constants.stepSize, 1e-9);
		assertEquals(8000, UserSettings.getInstance().getTargetSteps(0));
		assertTrue(Constants.LogicControl.FIRST_LOGIN_IN);
		// The server now records this device's unique identifier as the bound device.
		assertEquals(Device.getUniqueIdentifier(app), server.getBoundDevice("1"));
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void accountHeldByAnotherPhoneAsksAndContinueTakesItOver() throws Exception {
		// Status 1 means the forced login from the other phone succeeded, so the account starts
		// out bound to other-phone.
		assertTrue(loginElsewhere(server, "alice", "alice123").contains("\"status\":1"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		sport.findViewById(R.id.navigation_right_button).performClick();
		Intent intent = shadowOf(sport).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		submit(login, "alice", "alice123");
		// Without a takeover the server keeps the other phone bound and the app stores no session;
		// it only asks with a dialog.
		assertEquals("other-phone", server.getBoundDevice("1"));
		assertFalse(Constants.hasLogin());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.login_unbind_old_device_prompt), shadowOf(dialog).getMessage().toString());

		// Confirming the dialog logs in again. This time the server moves the binding to this
		// device and the app goes on to MainActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForServer();
		assertEquals(Device.getUniqueIdentifier(RuntimeEnvironment.getApplication()), server.getBoundDevice("1"));
		assertEquals("1", Constants.uid);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
