package com.vellevan.ewalking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vellevan.ewalking.activity.MainActivity;
import com.vellevan.ewalking.activity.PersonalCenterActivity;

import totem.util.FileUtil;

/** Constants.initUserInfo: the session after login, after a restart and after logout. */
public class SessionTest extends AppTestCase {

	@Test
	public void sessionIsLoadedAfterLoginAndClearedAfterLogout() throws Exception {
		assertFalse(Constants.hasLogin());
		login("alice", "alice123");
		PreferencesManager pref = App.getPreferenceManager();
		assertTrue(Constants.hasLogin());
		assertEquals("1", Constants.uid);
		assertEquals("张丽", Constants.userInfo.getName());
		assertEquals(pref.getVCode(""), Constants.vcode);
		assertFalse(Constants.vcode.isEmpty());
		assertEquals(Constants.userInfo.getStep_size() / 100.0, Constants.stepSize, 1e-9);
		String vcode = Constants.vcode;

		// A new process loads the session from user_info and the preferences.
		Constants.userInfo = null;
		Constants.uid = "";
		Constants.vcode = "";
		Constants.initUserInfo();
		assertEquals("1", Constants.uid);
		assertEquals(vcode, Constants.vcode);
		assertEquals(8000, Constants.userInfo.getGoal());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalCenterActivity center = hostTab(main, MainActivity.TAB_MORE);
		click(center, R.id.btn_logout);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		boolean exited = false;
		try {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForServer();
		} catch (SecurityException e) {
			exited = true;
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(exited);
		assertFalse(Constants.hasLogin());
		assertNull(Constants.userInfo);
		assertEquals("", Constants.uid);
		assertEquals("", Constants.vcode);
		assertEquals("", FileUtil.readFile(App.getCurrentApp(), "user_info"));
		assertEquals("", pref.getUid("x"));
		assertEquals(0.667, Constants.stepSize, 1e-9);
	}
}
