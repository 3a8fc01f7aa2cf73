/*
 * Checks that Constants holds the session after a login through the screen, and that
 * Constants.initUserInfo rebuilds it from stored data after the in-memory values are cleared.
 */
package com.vellevan.ewalking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Constants.initUserInfo: the session after login and after a restart; activity.SessionTest clears it by logout. */
public class SessionTest extends AppTestCase {

	@Test
	public void sessionIsLoadedAfterLoginAndAfterARestart() throws Exception {
		// The test starts logged out because AppTestCase reset the singletons and rebuilt the
		// session from empty state.
		assertFalse(Constants.hasLogin());
		login("alice", "alice123");
		PreferencesManager pref = App.getPreferenceManager();
		assertTrue(Constants.hasLogin());
		assertEquals("1", Constants.uid);
		assertEquals("张丽", Constants.userInfo.getName());
		assertEquals(pref.getVCode(""), Constants.vcode);
		assertFalse(Constants.vcode.isEmpty());
		// stepSize is step_size divided by 100, so a step_size of 70 gives 0.7.
		assertEquals(Constants.userInfo.getStep_size() / 100.0, Constants.stepSize, 1e-9);
		String vcode = Constants.vcode;

		// A new process loads the session from user_info and the preferences.
		Constants.userInfo = null;
		// Clearing these three values stands for a new process, which has nothing in memory until
		// initUserInfo reads the stored data.
		Constants.uid = "";
		Constants.vcode = "";
		Constants.initUserInfo();
		assertEquals("1", Constants.uid);
		assertEquals(vcode, Constants.vcode);
		// The goal can only come from the stored user info, so this shows that the whole record
		// was reloaded, not just uid and vcode.
		assertEquals(8000, Constants.userInfo.getGoal());

	}
}
