/*
 * Runs the app's cold start under Robolectric: the welcome screen must start MainActivity, whose
 * tab host holds five tabs in a fixed tag order, each bound by an intent to its own screen, with
 * the sport tab chosen first. It then checks the sport screen a signed-out user sees, and that
 * tapping the compete tab starts LoginActivity while the host stays on sport.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.widget.PieView;

public class AppStartTest extends AppTestCase {

	@Test
	public void welcomeLeadsToTheTabsWithSportSelected() {
		// setup() runs create, start and resume, so the welcome screen's start request is already
		// recorded when get() returns.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(MainActivity.TAB_SPORT, main.getTabHost().getCurrentTabTag());
		String[] tags = { MainActivity.TAB_SPORT, MainActivity.TAB_CALENDAR, MainActivity.TAB_COMPETE,
				MainActivity.TAB_FORUMS, MainActivity.TAB_MORE };
		Class<?>[] screens = { SportActivity.class, SportsCalendarActivity.class, MatchActivity.class,
				FeedListActivity.class, PersonalCenterActivity.class };
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.layout_tabs);
		assertEquals(5, tabs.getChildCount());
		for (int i = 0; i < tags.length; i++) {
			assertEquals(tags[i], tabs.getChildAt(i).getTag());
			// Each tab's content is an intent, so the check compares the activity class that
			// intent names, not a view.
			assertEquals(screens[i].getName(), shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tags[i]))
					.getContentAsIntent().getComponent().getClassName());
		}
		assertTrue(tabs.getChildAt(0).isSelected());

		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		// The value 6000 is checked twice: as the pie's maximum and inside the prompt text.
		assertEquals(6000, ((PieView) sport.findViewById(R.id.pieView)).getMaxValue());
		assertEquals(sport.getString(R.string.login),
				((Button) sport.findViewById(R.id.navigation_right_button)).getText().toString());
		assertTrue(((TextView) sport.findViewById(R.id.tv_prompt)).getText().toString().contains("6000"));

		// a touch the system cancels is no tap
		long t = SystemClock.uptimeMillis();
		// Down then cancel on the same tab: the click is never completed, so nothing may be
		// started.
		tabs.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tabs.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertNull(shadowOf(main).getNextStartedActivity());

		// With the login button showing on the sport screen, a full click on the compete tab leads
		// to LoginActivity instead of switching tabs.
		tabs.getChildAt(2).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainActivity.TAB_SPORT, main.getTabHost().getCurrentTabTag());
	}
}
