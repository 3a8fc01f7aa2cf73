/*
 * Covers the personal centre tab and the profile editor against the local test server. The centre
 * test logs in, hosts the Sport tab first, then flips the counter and keep-light switches and
 * checks the saved settings, the service intents and the wake lock. The editor tests change
 * fields, pick a province, birthday and avatar, save, and read back the shared Constants.userInfo
 * and the server's copy of the avatar. Another test feeds each invalid entry alone and expects its
 * toast. The last test checks that the push token recorded when MainActivity starts is the one the
 * server keeps after login.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.util.BrightnessUtil;

public class PersonalCenterTest extends AppTestCase {

	/** Logs in and leaves the login screen, which keeps the login name. */
	private static void logIn(String user, String password) throws InterruptedException {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.et_username, user);
		type(login.get(), R.id.et_password, password);
		click(login.get(), R.id.navigation_right_button);
		waitForServer();
		login.pause();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean setting(String key) {
		// A key that was never written reads as false.
		return Preferences.getPreferences(RuntimeEnvironment.getApplication()).getBoolean(key, false);
	}

	private static void tap(Activity activity, int id) {
		click(activity, id);
		// Idling the main looper runs whatever the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void personalCentreShowsTheProfileAndItsSwitchesWork() throws Exception {
		logIn("alice@example.com", "alice123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		hostTab(main, MainActivity.TAB_SPORT);
		PersonalCenterActivity centre = hostTab(main, MainActivity.TAB_MORE);
		// The avatar is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.default_avatar_0,
				shadowOf(((ImageView) centre.findViewById(R.id.personal_iv_avatar)).getDrawable()).getCreatedFromResId());
		assertEquals("张丽 积分：120 alice@example.com 每天一万步 每日目标：8000步", text(centre, R.id.tv_name) + " "
				+ text(centre, R.id.tv_score) + " " + text(centre, R.id.tv_email) + " "
				+ text(centre, R.id.tv_introduction) + " " + text(centre, R.id.tv_goal_steps));

		// the phone counter switch stops and starts counting in the Sport tab
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the services started while the screens were built, so the next one read is the
		// one the switch caused.
		while (app.getNextStartedService() != null) {
		}
		tap(centre, R.id.step_counter_switch);
		assertFalse(setting(PersonalCenterActivity.USE_MOBILE_COUNTER));
		// Turning the switch off stores false and starts the service with flag 2; turning it back
		// on stores true and sends flag 1.
		assertEquals(2, app.getNextStartedService().getIntExtra("flag", 0));
		tap(centre, R.id.step_counter_switch);
		assertTrue(setting(PersonalCenterActivity.USE_MOBILE_COUNTER));
		assertEquals(1, app.getNextStartedService().getIntExtra("flag", 0));

		tap(centre, R.id.keep_light_switch);
		assertTrue(setting(PersonalCenterActivity.MOBIEL_KEEP_LIGHT));
		assertTrue(Constants.Config.KEEP_SCREEN_BRIGHT);
		assertTrue(BrightnessUtil.isAutoBrightness(centre));
		// the step service heard change_lock and keeps the screen bright
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The flags are read reflectively from the lock's mFlags field and masked, so other flags
		// set with the bright-screen one do not fail the check.
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				ReflectionHelpers.<Integer> getField(lock, "mFlags") & PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
	}

	@Test
	public void editedProfileIsSentAndShown() throws Exception {
		login("bob", "bob123");
		String vcode = Constants.vcode;
		PersonalCenterActivity centre = hostTab(Robolectric.buildActivity(MainActivity.class).setup().get(),
				MainActivity.TAB_MORE);
		click(centre, R.id.btn_edit);
		// The editor is opened for a result; its intent is kept so the result can be handed back
		// to the centre at the end.
		ShadowActivity.IntentForResult editing = shadowOf(centre).getNextStartedActivityForResult();
		EditPersonDataActivity edit = Robolectric.buildActivity(EditPersonDataActivity.class, editing.intent).setup().get();
		assertEquals("上海 73 22.7(适合)", text(edit, R.id.location) + " " + text(edit, R.id.edit_step_length) + " "
				+ text(edit, R.id.bmi));

		type(edit, R.id.edit_nick_name, "小博");
		type(edit, R.id.edit_height, "150");
		type(edit, R.id.edit_weight, "45");
		click(edit, R.id.female_layout);
		// Worked BMI: 45 kg / (1.5 m)² = 20, shown with its rating. The step length changes with
		// the new entries too.
		assertEquals("61 20(适合)", text(edit, R.id.edit_step_length) + " " + text(edit, R.id.bmi));
		click(edit, R.id.location_select_layout);
		ListView provinces = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.add_sports_lv);
		provinces.performItemClick(null, 10, 10);
		assertEquals("浙江省", text(edit, R.id.location));
		// DatePicker months count from zero, so month 0 is January, hence the 01 in the shown
		// date.
		pickBirthday(edit, 1990, 0, 2);
		assertEquals("1990年01月02日", text(edit, R.id.birthday));

		// an avatar from the album, which the crop app writes to the file it is given
		click(edit, R.id.person_icon);
		// Item 1 of the avatar dialog leads to the album. The album's answer is a content URI,
		// after which the editor starts the crop step.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(260, 260, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The crop intent names its output file as a Uri. A real 260×260 JPEG is written there
		// before the result comes back, and that result carries no data, so the picture must be
		// taken from the file.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				photo.toByteArray());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

		click(edit, R.id.navigation_right_button);
		waitForServer();
		assertEquals(edit.getString(R.string.success_edit), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		UserInfo kept = Constants.userInfo;
		// Sex 0 follows from picking the female option. The vcode read before editing is
		// unchanged, so saving keeps the same session.
		assertEquals("王博 小博 0 150 45 61 1990-01-02 浙江省 走起来 " + vcode, kept.getName() + " " + kept.getNick_name()
				+ " " + kept.getSex() + " " + kept.getHeight() + " " + kept.getWeight() + " " + kept.getStep_size() + " "
				+ kept.getBirthday() + " " + kept.getLocation_name() + " " + kept.getSlogan() + " " + kept.getVcode());
		// The icon field is a URL the server serves, and its bytes must equal the written JPEG
		// exactly.
		assertArrayEquals(photo.toByteArray(), new URL(kept.getIcon()).openStream().readAllBytes());

		// Handing the result to the centre makes it show the edited nickname.
		shadowOf(centre).receiveResult(editing.intent, Activity.RESULT_OK, null);
		assertEquals("小博", text(centre, R.id.tv_name));
	}

	@Test
	public void aProfileWithoutAKnownProvinceOpensAndSavesTheRest() throws Exception {
		login("alice", "alice123");
		// A blank location name matches no province, so the location field opens empty.
		Constants.userInfo.setLocation_name("");
		EditPersonDataActivity edit = Robolectric.buildActivity(EditPersonDataActivity.class).setup().get();
		assertEquals("", text(edit, R.id.location));
		type(edit, R.id.edit_nick_name, "丽丽");
		click(edit, R.id.navigation_right_button);
		waitForServer();
		assertEquals(edit.getString(R.string.success_edit), ShadowToast.getTextOfLatestToast());
		// The saved profile comes back with 北京市 as its location, so a blank province is not kept.
		assertEquals("丽丽 北京市", Constants.userInfo.getNick_name() + " " + Constants.userInfo.getLocation_name());
	}

	@Test
	public void wrongEntriesAreRefusedWithTheirToast() throws Exception {
		login("alice", "alice123");
		EditPersonDataActivity edit = Robolectric.buildActivity(EditPersonDataActivity.class).setup().get();
		// Each row holds a field, a bad value and the toast it must raise: a five-character
		// Chinese name, a two-letter English name, a one-character nickname, a height of 9 and a
		// weight of 301.
		Object[][] wrong = { { R.id.edit_name, "张丽丽丽丽", R.string.limit_name_chinese },
				{ R.id.edit_name, "al", R.string.limit_name_english }, { R.id.edit_nick_name, "A", R.string.limit_nick_name },
				{ R.id.edit_height, "9", R.string.limit_height }, { R.id.edit_weight, "301", R.string.limit_weight } };
		for (Object[] entry : wrong) {
			type(edit, (Integer) entry[0], (String) entry[1]);
			tap(edit, R.id.navigation_right_button);
			assertEquals(edit.getString((Integer) entry[2]), ShadowToast.getTextOfLatestToast());
			// The field is emptied after each check so only one bad entry is present at a time.
			type(edit, (Integer) entry[0], "");
		}
		pickBirthday(edit, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		tap(edit, R.id.navigation_right_button);
		assertEquals(edit.getString(R.string.limit_birthday), ShadowToast.getTextOfLatestToast());
		// Waiting gives any request the chance to finish; the editor still open shows nothing was
		// accepted.
		waitForServer();
		assertFalse(edit.isFinishing());
	}

	@Test
	public void loginSendsThePushTokenTheAppRecorded() throws Exception {
		// Blanking the token first proves that the value read next was written by MainActivity's
		// setup.
		Constants.LogicControl.UMENG_DEVICE_TOKEN = "";
		Robolectric.buildActivity(MainActivity.class).setup();
		String token = Constants.LogicControl.UMENG_DEVICE_TOKEN;
		assertEquals(64, token.length());
		login("erin", "erin123");
		// The server keeps tokens in a private map keyed by user id, read here by reflection; 5 is
		// the id of the account just logged in.
		assertEquals(token, ReflectionHelpers.<Map<String, String>> getField(server, "tokenOfUser").get("5"));
	}

	private static void pickBirthday(EditPersonDataActivity edit, int year, int month, int day) {
		// Opens the date dialog, sets the picker and confirms; idling the main looper lets the
		// chosen date reach the birthday field.
		click(edit, R.id.birthday_select_layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
