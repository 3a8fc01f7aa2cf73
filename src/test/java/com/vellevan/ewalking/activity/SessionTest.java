/*
 * Follows one login session through the app's lifecycle against the local test server.
 * loginAndOpenMain() logs in, builds MainActivity from the intent the login screen fires and hosts
 * the Sport tab as its child, then seeds today's phone steps. The controllers it stores are what
 * backgroundAndBack() pauses, stops and brings back. The tests check the refresh and upload after
 * a return from the background, the long toast when another phone holds the account, what logout
 * clears, and that a second user in the same process sees none of the first user's lists.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import totem.util.Device;
import totem.util.FileUtil;
import totem.util.StringUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellevan.ewalking.App;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIClient;
import com.vellevan.ewalking.util.StepDataManager;

public class SessionTest extends AppTestCase {

	/**
	 * Set by loginAndOpenMain() or a test and driven through the lifecycle by backgroundAndBack();
	 * sport is built with main as its parent.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<SportActivity> sport;

	/** Logs alice in and goes on to the MainActivity the login screen opens, with its Sport tab hosted. */
	private void loginAndOpenMain() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginTest.submit(login.get(), "alice", "alice123");
		// The next intent is taken before the login screen is paused, and MainActivity is built
		// from it.
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		login.pause();
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// The content intent comes from the TabHost's spec for the Sport tab, so SportActivity
		// gets the intent the tab would use; its parent is set before setup so it runs as a child
		// of main.
		Intent tab = Shadows.shadowOf(Shadows.shadowOf(main.get().getTabHost()).getSpecByTag(MainActivity.TAB_SPORT))
				.getContentAsIntent();
		sport = Robolectric.buildActivity(SportActivity.class, tab);
		shadowOf(sport.get()).setParent(main.get());
		sport.setup();
		// The login screen is stopped and destroyed only after main and its tab are running.
		login.stop().destroy();
		waitForServer();
		// steps counted on the phone today
		StepDataManager.getInstance().initForNewStepPeriod(0, System.currentTimeMillis() / 1000 - 600, 600, 1234);
	}

	/** The user leaves the app (every screen stops) and comes back to it. */
	private void backgroundAndBack() throws InterruptedException {
		// Both screens are paused and then stopped, main after sport at each step. They come back
		// in the order restart, then resume, main first. Only the stops count as a trip to the
		// background, as the first test's pause and resume without stops shows.
		sport.pause();
		main.pause();
		sport.stop();
		main.stop();
		main.restart();
		sport.restart();
		main.resume();
		sport.resume();
		waitForServer();
	}

	private int storedToday() {
		// LocalDate.toString gives the ISO yyyy-MM-dd form, used as the day key on the server.
		return server.getStoredSteps("1", LocalDate.now().toString());
	}

	@Test
	public void comingBackFromTheBackgroundRefreshesTheProfileAndUploadsTheDay() throws Exception {
		loginAndOpenMain();
		// A local goal of 5000 makes the refresh visible when the server's 8000 replaces it.
		UserSettings.getInstance().setTargetSteps(5000);

		// a screen of the app on top and back is no trip to the background
		sport.pause();
		main.pause();
		main.resume();
		sport.resume();
		waitForServer();
		assertEquals(0, storedToday());
		assertEquals(5000, UserSettings.getInstance().getTargetSteps(0));

		backgroundAndBack();
		assertEquals(8000, UserSettings.getInstance().getTargetSteps(0));
		assertEquals("1", App.getPreferenceManager().getUid(""));
		assertEquals(Device.getUniqueIdentifier(App.getCurrentApp()), server.getBoundDevice("1"));
		assertEquals(1234, storedToday());
		// the login screen kept the password only as the MD5 the server takes
		assertEquals(StringUtil.toMD5("alice123").toLowerCase(), App.getPreferenceManager().getLoginPreviousPassword(""));
	}

	@Test
	public void comingBackWhenAnotherPhoneTookTheAccountGivesTheLongToast() throws Exception {
		loginAndOpenMain();
		LoginTest.loginElsewhere(server, "alice", "alice123");
		backgroundAndBack();
		// Once another phone holds the account, coming back shows this long toast, uploads nothing
		// and leaves the binding with the other phone.
		assertEquals("该账号已经在另一台设备进行登录 您的数据将无法进行上传 请注销后重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(0, storedToday());
		assertEquals("other-phone", server.getBoundDevice("1"));
	}

	@Test
	public void logoutUnbindsThePhoneAndClearsTheSession() throws Exception {
		loginAndOpenMain();
		PersonalCenterActivity centre = hostTab(main.get(), MainActivity.TAB_MORE);
		centre.findViewById(R.id.btn_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(centre.getString(R.string.are_you_sure_to_logout), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertLogoutEndsTheApp();

		App app = App.getCurrentApp();
		assertNull(server.getBoundDevice("1"));
		// The seeded 1234 steps are on the server after logout as well.
		assertEquals(1234, storedToday());
		assertEquals("", FileUtil.readFile(app, "user_info"));
		// Reading with "x" as the default and getting "" shows the keys hold empty strings rather
		// than being absent.
		assertEquals("", App.getPreferenceManager().getUid("x"));
		assertEquals("", App.getPreferenceManager().getVCode("x"));
		assertFalse(FileUtil.exists(app, "USER_STEP_NUMBER_DATA_0"));
		assertFalse(Constants.hasLogin());
		assertNull(Constants.userInfo);
		assertEquals("", Constants.vcode);
		// The step size falls back to 0.667 once no profile is loaded.
		assertEquals(0.667, Constants.stepSize, 1e-9);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void theNextUserInTheSameProcessSeesNoneOfTheLastUsersCaches() throws Exception {
		login("bob", "bob123");
		SportsCalendarTest.addRecord("2", SportsCalendarTest.ymd(-2), "101", 7 * 3600, 1800);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView week = (ListView) hostTab(main.get(), MainActivity.TAB_CALENDAR).findViewById(R.id.sports_lv);
		ListView history = (ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.lv);
		ListView matches = (ListView) hostTab(main.get(), MainActivity.TAB_COMPETE).findViewById(R.id.match_lv);
		ListView feeds = (ListView) hostTab(main.get(), MainActivity.TAB_FORUMS).findViewById(R.id.lv);
		waitForServer();
		assertEquals(7, week.getAdapter().getCount());
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(2, rowCount(matches));
		assertEquals(2, rowCount(feeds));

		login("alice", "alice123");
		// With the server unreachable, anything the second user's screens showed could only come
		// from caches, so every list must be empty.
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		week = (ListView) hostTab(main.get(), MainActivity.TAB_CALENDAR).findViewById(R.id.sports_lv);
		history = (ListView) Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.lv);
		matches = (ListView) hostTab(main.get(), MainActivity.TAB_COMPETE).findViewById(R.id.match_lv);
		feeds = (ListView) hostTab(main.get(), MainActivity.TAB_FORUMS).findViewById(R.id.lv);
		waitForServer();
		assertEquals(0, week.getAdapter().getCount());
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, rowCount(matches));
		assertEquals(0, rowCount(feeds));
	}

	@Test
	public void theCentreOpenedFromTheMoreMenuShowsLoggedOutAndLogsOut() throws Exception {
		PersonalCenterActivity loggedOut = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals("", ((TextView) loggedOut.findViewById(R.id.tv_name)).getText().toString());

		login("alice", "alice123");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.btn_personal_center).performClick();
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class,
				shadowOf(more).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("张丽", ((TextView) centre.findViewById(R.id.tv_name)).getText().toString());
		centre.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertLogoutEndsTheApp();
		assertTrue(centre.isFinishing());
		assertNull(server.getBoundDevice("1"));
	}

	/** Lets the logout answer arrive; the app ends itself with System.exit(0), which is stopped here. */
	private static void assertLogoutEndsTheApp() throws InterruptedException {
		SecurityManager before = System.getSecurityManager();
		// Every permission check passes except exit, which throws with the status in its message,
		// so System.exit(0) unwinds as an exception instead of ending the test process.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// waitForServer() lets the logout answer run; if it returns without an exit the test
			// fails.
			waitForServer();
			fail("logout did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous security manager is always put back, even when an assertion fails.
			System.setSecurityManager(before);
		}
	}
}
