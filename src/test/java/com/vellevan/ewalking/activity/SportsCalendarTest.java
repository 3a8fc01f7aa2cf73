/*
 * Checks the weekly sports calendar, and the screens for adding a sport to a day, against the
 * in-test server's records for bob and alice. The calendar tab lists seven days from Sunday to
 * Saturday, with device and hand step columns, a goal mark and a match-ranking icon. The week
 * arrows reload it, a broadcast refreshes it, and a failed first load falls back to the cached
 * week. A day row opens that day's history, whose add button starts AddSportsActivity for a
 * result. The added record is then checked in the result intent, in the day list and in the
 * reloaded calendar. Helpers format dates as yyyy-MM-dd and step the calendar week by week to find
 * a day's row.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIClient;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.AddCalendarRequest;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.StepRecord;
import com.vellevan.ewalking.util.SportsTypeUtil;
import com.vellevan.ewalking.util.SportsTypeUtil.SportsTypeXml;

public class SportsCalendarTest extends AppTestCase {

	@Test
	public void weekShowsEachDaysStepsReachAndMatchDays() throws Exception {
		login("bob", "bob123");
		SportsCalendarActivity cal = calendarTab();
		ListAdapter week = ((ListView) cal.findViewById(R.id.sports_lv)).getAdapter();
		assertEquals(7, week.getCount());
		Calendar first = Calendar.getInstance();
		// Items are Dates. The first must be a Sunday within the last seven days, and the seventh
		// must be six days after it.
		first.setTime((Date) week.getItem(0));
		assertEquals(Calendar.SUNDAY, first.get(Calendar.DAY_OF_WEEK));
		assertEquals(ymd(6 + daysFromToday(first)), ymd((Date) week.getItem(6)));
		assertTrue(daysFromToday(first) <= 0 && daysFromToday(first) > -7);
		assertEquals("星期日", text(week.getView(0, null, null), R.id.week_text));
		assertEquals(new SimpleDateFormat("MM月dd日").format(first.getTime()) + " - "
				+ new SimpleDateFormat("MM月dd日").format((Date) week.getItem(6)), text(cal, R.id.calendar_title_text));

		// bob (goal 10000) uploaded 11200 three days ago and 9400 two days ago.
		View reached = dayRow(cal, -3);
		assertEquals("11200", text(reached, R.id.device_upload));
		assertEquals("0", text(reached, R.id.hand_upload));
		assertEquals(View.VISIBLE, reached.findViewById(R.id.has_reach).getVisibility());
		View missed = dayRow(cal, -2);
		assertEquals("9400", text(missed, R.id.device_upload));
		assertEquals(View.INVISIBLE, missed.findViewById(R.id.has_reach).getVisibility());

		// A record by hand makes that day reach the goal; the refresh broadcast reloads the week.
		addRecord("2", ymd(-2), "102", 7 * 3600, 1800);
		cal.sendBroadcast(new Intent(SportsCalendarActivity.BROAD_CAST_REFRESH));
		waitForServer();
		// getView builds each row with no recycled view, so the row fetched before the refresh
		// still holds the old text and has to be fetched again.
		missed = dayRow(cal, -2);
		assertEquals("4009", text(missed, R.id.hand_upload));
		assertEquals(View.VISIBLE, missed.findViewById(R.id.has_reach).getVisibility());

		// bob's matches 101 (company 1) and 102 (companies 1, 2): the day's first three in each, hand records counted.
		missed.findViewById(R.id.rank_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Bobby's 13409 is the 9400 device steps plus the 4009 added by hand.
		assertEquals("晨光健步月 第1名 Bobby 13409步\n晨光健步月 第2名 李卡 6400步\n晨光健步月 第3名 张丽 0步\n"
				+ "互联网行业健步赛 第1名 Bobby 13409步\n互联网行业健步赛 第2名 Dave 7600步\n互联网行业健步赛 第3名 李卡 6400步",
				ShadowToast.getTextOfLatestToast());
		// 102 starts twenty days ago: no icon the day before, nor on days to come.
		assertEquals(View.INVISIBLE, dayRow(cal, -21).findViewById(R.id.rank_icon).getVisibility());

		// Seven days on lies in next week, so dayRow moves forward to reach it. Days to come show
		// empty counts and no marks.
		View future = dayRow(cal, 7);
		assertEquals("", text(future, R.id.device_upload));
		assertEquals("", text(future, R.id.hand_upload));
		assertEquals(View.INVISIBLE, future.findViewById(R.id.has_reach).getVisibility());
		assertEquals(View.INVISIBLE, future.findViewById(R.id.rank_icon).getVisibility());
	}

	@Test
	public void firstFailedLoadShowsTheCachedWeekLaterOnesDoNot() throws Exception {
		login("bob", "bob123");
		List<String> shown = deviceColumn(calendarTab());

		// Port 1 on the loopback address is unreachable, so every later call fails.
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		SportsCalendarActivity offline = calendarTab();
		assertEquals(offline.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		// The failed first load still shows the same seven dates and counts, read from the cache.
		assertEquals(shown, deviceColumn(offline));

		click(offline, R.id.pre_sports_date);
		waitForServer();
		// A failed load after the first one shows no rows at all, not the cache.
		assertEquals(0, ((ListView) offline.findViewById(R.id.sports_lv)).getAdapter().getCount());

		// a first answer that does not parse says so and shows the cached week
		answerEveryCallWith("");
		SportsCalendarActivity unreadable = calendarTab();
		assertEquals(unreadable.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, deviceColumn(unreadable));
	}

	@Test
	public void weeksRunFromSundayWhereTheLocaleStartsThemOnMonday() throws Exception {
		Locale before = Locale.getDefault();
		// France starts its weeks on Monday, yet the week here must still start on Sunday. The old
		// default is restored in finally so that other tests are not affected.
		Locale.setDefault(Locale.FRANCE);
		try {
			login("bob", "bob123");
			SportsCalendarActivity cal = calendarTab();
			ListAdapter week = ((ListView) cal.findViewById(R.id.sports_lv)).getAdapter();
			Calendar first = Calendar.getInstance();
			first.setTime((Date) week.getItem(0));
			assertEquals(Calendar.SUNDAY, first.get(Calendar.DAY_OF_WEEK));
			assertTrue(daysFromToday(first) <= 0 && daysFromToday(first) > -7);
			assertEquals(new SimpleDateFormat("MM月dd日").format(first.getTime()) + " - "
					+ new SimpleDateFormat("MM月dd日").format((Date) week.getItem(6)), text(cal, R.id.calendar_title_text));
			assertEquals("11200", text(dayRow(cal, -3), R.id.device_upload));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void addingASportFromADayStoresItListsItAndSharesIt() throws Exception {
		login("alice", "alice123");
		UserSettings.getInstance().setAutoShare2SinaWeibo(true);
		SportsCalendarActivity cal = calendarTab();
		// The offset is always the Saturday of the previous week. With today a Wednesday (4), -7 -
		// 4 + 7 = -4; with today a Saturday (7), the offset is -7.
		View lastSaturday = dayRow(cal, -7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + Calendar.SATURDAY);
		lastSaturday.performClick();
		Intent dayIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SportsCurrentHistoryActivity day = Robolectric.buildActivity(SportsCurrentHistoryActivity.class, dayIntent).setup().get();
		ListView records = (ListView) day.findViewById(R.id.current_lv);
		assertEquals(0, records.getAdapter().getCount());

		click(day, R.id.navigation_right_button);
		ShadowActivity.IntentForResult forAdd = shadowOf(day).getNextStartedActivityForResult();
		// The add screen is started for a result with request code 1, and it receives the day's
		// currentDate unchanged.
		assertEquals(1, forAdd.requestCode);
		assertEquals(dayIntent.getStringExtra("currentDate"), forAdd.intent.getStringExtra("currentDate"));
		AddSportsActivity add = Robolectric.buildActivity(AddSportsActivity.class, forAdd.intent).setup().get();
		waitForServer();
		// With Sina Weibo auto-share on, the hint of the note field names Sina Weibo.
		assertEquals("请输入你的运动心得，将会自动转发至新浪微博", ((EditText) add.findViewById(R.id.share_sloage)).getHint().toString());
		chooseSport(add, "快走");
		pickTime(add, R.id.start_time_layout, 7, 0);
		pickTime(add, R.id.end_time_layout, 7, 30);
		((EditText) add.findViewById(R.id.share_sloage)).setText("晨练");
		click(add, R.id.add_release_btn);
		waitForServer();

		assertTrue(ShadowToast.showedToast("发布成功"));
		assertTrue(ShadowToast.showedToast(add.getString(R.string.share_completed)));
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		StepRecord sent = JSON.parseObject(shadowOf(add).getResultIntent().getStringExtra("stepRecord"), StepRecord.class);
		// 快走 has met 4.3; alice steps 0.68 m and weighs 55 kg: 4.3/2.9 x 66.7/0.68 x 30 min, 55 x 30 x 4.3 / 60.
		assertEquals(4363, sent.getPace());
		assertEquals(118.25, sent.getCalorie(), 0.001);
		assertEquals("晨练", sent.getNote());

		// Hands the add screen's result back to the day screen under the intent it started; the
		// day list's first row is then checked.
		shadowOf(day).receiveResult(forAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		View row = records.getAdapter().getView(0, null, records);
		assertEquals(dayIntent.getStringExtra("currentDate"), text(row, R.id.tv_date));
		assertEquals("07:00 - 07:30", text(row, R.id.tv_time));
		assertEquals("快走", text(row, R.id.tv_sport_name));
		// 07:00 to 07:30 is 30 minutes and 0 seconds.
		assertEquals("30'00\"", text(row, R.id.tv_time_used));
		// 4363 steps × 0.68 m is 2966.84 m, which shows as 2.97 km.
		assertEquals("2.97公里", text(row, R.id.tv_distance));
		assertEquals("118.25千卡", text(row, R.id.tv_burn));
		assertEquals("4363", text(row, R.id.tv_step_number));

		// The broadcast reloaded the calendar, and the server counted the same steps.
		assertEquals("4363", text(dayRow(cal, -7 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + Calendar.SATURDAY),
				R.id.hand_upload));
	}

	@Test
	public void addingASportChecksItsFieldsAndTimes() throws Exception {
		login("alice", "alice123");
		// The release checks run in order: start time, then end time, then sport. An end before
		// the start is rejected as soon as it is picked, and the end label goes back to its
		// default.
		AddSportsActivity add = addSports(ymd(-1));
		click(add, R.id.add_release_btn);
		assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());
		pickTime(add, R.id.start_time_layout, 8, 0);
		click(add, R.id.add_release_btn);
		assertEquals("请选择结束时间！", ShadowToast.getTextOfLatestToast());
		pickTime(add, R.id.end_time_layout, 7, 0);
		assertEquals("时间选择有误！", ShadowToast.getTextOfLatestToast());
		assertEquals(add.getString(R.string.end_time), text(add, R.id.end_time_text));
		pickTime(add, R.id.end_time_layout, 9, 0);
		click(add, R.id.add_release_btn);
		assertEquals("请选择运动方式！", ShadowToast.getTextOfLatestToast());

		chooseSport(add, "慢跑");
		// With the server unreachable, the release fails with the server-failure toast and the
		// screen stays open.
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		click(add, R.id.add_release_btn);
		waitForServer();
		assertEquals(add.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// For a day still to come, a start at 00:00 is already in the future, so it is refused and
		// the start label is reset.
		AddSportsActivity tomorrow = addSports(ymd(1));
		pickTime(tomorrow, R.id.start_time_layout, 0, 0);
		assertEquals("开始时间选择有误，还没到点！", ShadowToast.getTextOfLatestToast());
		assertEquals(tomorrow.getString(R.string.start_time), text(tomorrow, R.id.start_time_text));
	}

	@Test
	public void theUsersMostRecordedSportsComeFirstAlsoOffline() throws Exception {
		login("alice", "alice123");
		// Three records are entered by hand, one type twice. The chooser is expected to list the
		// user's most recorded types first.
		addRecord("1", ymd(-3), "303", 8 * 3600, 600);
		addRecord("1", ymd(-2), "201", 8 * 3600, 600);
		addRecord("1", ymd(-1), "201", 8 * 3600, 600);
		assertEquals("慢跑 羽毛球 步行 散步", firstChoices(addSports(ymd(0))));

		// A new process: the sports table in its first order, the server out of reach; the cache answers.
		Constants.sportsTypeXmls = SportsTypeUtil.getSportsType(RuntimeEnvironment.getApplication());
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		assertEquals("慢跑 羽毛球 步行 散步", firstChoices(addSports(ymd(0))));
	}

	// ---- helpers

	static String ymd(int daysFromToday) {
		// Calendar.add rolls across month and year ends, so ymd(-1) on the 1st of a month gives
		// the last day of the month before.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		return ymd(c.getTime());
	}

	private static String ymd(Date date) {
		// The pattern letters give only digits and dashes, so under the French default locale of
		// one test this formats the same string.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static int daysFromToday(Calendar day) {
		// Finds the offset by comparing formatted days from -400 to 400. A Sunday three days back
		// returns -3, and a day outside that range fails the test.
		for (int d = -400; d <= 400; d++) {
			if (ymd(d).equals(ymd(day.getTime()))) {
				return d;
			}
		}
		throw new AssertionError(day.getTime());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Stores a record by hand as AddSportsActivity sends it. */
	static void addRecord(String uid, String date, String type, int startSecond, int length) throws InterruptedException {
		AddCalendarRequest request = new AddCalendarRequest();
		request.setUser_id(uid);
		request.setSports_type(type);
		request.setDate(date);
		request.setStart_time(startSecond);
		request.setLength(length);
		// Device type 2 is the hand-entry kind; the calendar shows these steps in its hand column.
		request.setDevice_type(2);
		APIManager.addCalendar(request, new AsyncHttpResponseHandler());
		waitForServer();
	}

	private SportsCalendarActivity calendarTab() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportsCalendarActivity cal = hostTab(main, MainActivity.TAB_CALENDAR);
		// Waits for the week's first load so that rows and toasts are in place.
		waitForServer();
		return cal;
	}

	/** The row of a day, going there with the week arrows. */
	private static View dayRow(SportsCalendarActivity cal, int daysFromToday) throws InterruptedException {
		ListView list = (ListView) cal.findViewById(R.id.sports_lv);
		// At most ten arrow clicks, ten weeks either way, before giving up.
		for (int tries = 0; tries < 10; tries++) {
			ListAdapter week = list.getAdapter();
			for (int i = 0; i < week.getCount(); i++) {
				if (ymd(daysFromToday).equals(ymd((Date) week.getItem(i)))) {
					return week.getView(i, null, list);
				}
			}
			// yyyy-MM-dd strings are fixed width, so comparing them as text orders them as dates.
			// A day earlier than the first shown row means going to the previous week.
			boolean earlier = ymd(daysFromToday).compareTo(ymd((Date) week.getItem(0))) < 0;
			click(cal, earlier ? R.id.pre_sports_date : R.id.next_sports_date);
			waitForServer();
		}
		throw new AssertionError("no row for " + ymd(daysFromToday));
	}

	private static List<String> deviceColumn(SportsCalendarActivity cal) {
		ListView list = (ListView) cal.findViewById(R.id.sports_lv);
		List<String> column = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each entry joins the row's date label and device count, so two columns compare equal
			// only if every day matches.
			column.add(text(row, R.id.date_text) + " " + text(row, R.id.device_upload));
		}
		assertEquals(7, column.size());
		return column;
	}

	private static AddSportsActivity addSports(String date) throws InterruptedException {
		AddSportsActivity add = Robolectric.buildActivity(AddSportsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddSportsActivity.class).putExtra("currentDate", date)).setup().get();
		// Waits for the screen's start-up requests before the screen is used.
		waitForServer();
		return add;
	}

	private static ListView openChooser(AddSportsActivity add) {
		click(add, R.id.sports_type_layout);
		// The chooser is the most recent popup window the application showed.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return (ListView) content.findViewById(R.id.add_sports_lv);
	}

	private static String firstChoices(AddSportsActivity add) {
		ListView list = openChooser(add);
		StringBuilder names = new StringBuilder();
		// Takes exactly the first four names, joined by single spaces.
		for (int i = 0; i < 4; i++) {
			names.append(i > 0 ? " " : "").append(((SportsTypeXml) list.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	private static void chooseSport(AddSportsActivity add, String name) {
		ListView list = openChooser(add);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SportsTypeXml) list.getAdapter().getItem(i)).getName())) {
				// Clicks the item, passing its position as the id, then checks that the label
				// shows the chosen name; an unknown name fails the test.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				assertEquals(name, text(add, R.id.sports_type_text));
				return;
			}
		}
		throw new AssertionError("no sport " + name);
	}

	private static void pickTime(AddSportsActivity add, int layout, int hour, int minute) {
		click(add, layout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		// Sets hour and minute, confirms with the positive button, then drains the looper so that
		// the screen's time check and toast have run.
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
