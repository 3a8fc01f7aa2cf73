/*
 * Tests the phone step counter end to end through the Sport tab: starting a walk, pauses splitting
 * periods, periodic saving to USER_STEP_NUMBER_DATA_0, refusing a clock set back, archiving at a
 * day change, the wake lock and uploads. Results are read from the StepDataManager singleton, the
 * saved files, the PieView, the DurationRecordManager archive and the test server.
 */
package com.vellevan.ewalking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.entity.StepsOfADay;
import com.vellevan.ewalking.activity.SportActivity;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.util.StepDataManager;
import com.vellevan.ewalking.widget.PieView;

import totem.util.FileUtil;

public class StepCounterServiceTest extends PhoneStepTestCase {

	private static final long DAY_MS = 24 * 3600 * 1000L;

	private final Context app = RuntimeEnvironment.getApplication();

	private static String date(long timeMs) {
		// Gives the yyyy-MM-dd day keys that the archive and the server are queried with.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMs));
	}

	private int savedPhoneSteps() {
		// Adds up every saved phone period, so the result is the last written count, not the live
		// one.
		StepsOfADay day = JSON.parseObject(FileUtil.readFile(app, "USER_STEP_NUMBER_DATA_0"), StepsOfADay.class);
		int sum = 0;
		for (StepsOfADay.StepPeriod p : day.getStepday().getSteps()) {
			sum += p.getCount();
		}
		return sum;
	}

	private int shownSteps(SportActivity sport) {
		return ((PieView) sport.findViewById(R.id.pieView)).getCurrentValue();
	}

	@Test
	public void walkingWithThePhoneFillsTheSportTab() {
		SportActivity sport = openSport();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(nm).getNotification(R.string.app_name);
		assertNotNull(ongoing);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		walk(9);
		// The first 9 steps are held back. The next 11 bring the total to 20, so the held steps
		// are counted once the walk is confirmed.
		assertEquals(0, shownSteps(sport)); // not yet a walk
		walk(11);
		// One idle second lets the screen refresh the time, distance and energy figures before
		// they are read.
		idleSeconds(1);
		assertEquals(20, shownSteps(sport));
		assertEquals("0分1秒", text(sport, R.id.tv_step_time));
		assertEquals("13.3米", text(sport, R.id.tv_step_distance));
		assertEquals("0.83千卡", text(sport, R.id.tv_step_fule));
	}

	@Test
	public void aPauseOverTwoSecondsEndsTheWalkAndItsTime() throws InterruptedException {
		SportActivity sport = openSport();
		walk(10);
		idleSeconds(1);
		walk(1);
		idleSeconds(3);
		// After the 3-second pause the time stays at 2 seconds, so the pause has closed the walk.
		assertEquals(11, shownSteps(sport));
		assertEquals("0分2秒", text(sport, R.id.tv_step_time));

		Thread.sleep(2100); // the step callback measures the pause on the wall clock
		walk(9);
		// After the pause, 9 steps are held again. The 10th releases all ten, giving 11 + 10 = 21
		// in a second period.
		assertEquals(11, shownSteps(sport));
		walk(1);
		assertEquals(21, shownSteps(sport));
		assertEquals(2, StepDataManager.getInstance().getStepData().getStepday().getSteps().size());
	}

	@Test
	public void everyFiftiethStepSavesAndAClockSetBackStopsCounting() {
		SportActivity sport = openSport();
		walk(59);
		// The first save happens when the walk is confirmed at step 10 and the next one at step
		// 60, fifty steps later.
		assertEquals(10, savedPhoneSteps());
		walk(1);
		assertEquals(60, savedPhoneSteps());

		// The clock set back since the last save: 4 minutes, then 6.
		FileUtil.writeFile(app, "USER_STEP_LAST_STORE_TIME", String.valueOf(System.currentTimeMillis() + 4 * 60000));
		// A stored save time 4 minutes in the future passes as tolerated: the save goes through
		// and no dialog appears. At 6 minutes, counting stops, the ongoing notification is removed
		// and a warning dialog appears.
		walk(50);
		idleSeconds(0);
		assertEquals(110, savedPhoneSteps());
		assertNull(ShadowDialog.getLatestDialog());

		FileUtil.writeFile(app, "USER_STEP_LAST_STORE_TIME", String.valueOf(System.currentTimeMillis() + 6 * 60000));
		walk(50);
		idleSeconds(0);
		assertEquals(110, savedPhoneSteps());
		assertFalse(stepService.isCounting());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(sport.getString(R.string.please_donot_change_systemtime), shadowOf(dialog).getMessage().toString());

		// The positive button opens the date settings and resumes counting.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleSeconds(0);
		assertEquals("android.settings.DATE_SETTINGS", shadowOf(sport).getNextStartedActivity().getAction());
		assertTrue(stepService.isCounting());
	}

	@Test
	public void aNewDayArchivesYesterdayAndStartsFromZero() {
		SportActivity sport = openSport();
		walk(10);
		idleSeconds(1);
		walk(1);
		// A 300-step band period is added to the band day, so the archive must keep it under the
		// yesterday key with "B" appended.
		StepsOfADay.StepPeriod band = new StepsOfADay.StepPeriod();
		band.setCount(300);
		band.setStart(System.currentTimeMillis() - 3600000);
		band.setDuration(180);
		StepsOfADay day = StepDataManager.getInstance().getStepData();
		day.getStepdayByBLE().getSteps().add(band);
		// The same state, but the clock has passed midnight since.
		String yesterday = date(System.currentTimeMillis() - DAY_MS);
		day.setDate(yesterday);
		App.getPreferenceManager().setStepDate(yesterday);

		// After the day change, yesterday's 11 phone steps and 300 band steps are archived, and
		// today's total, the pie value and the time all restart at zero.
		idleSeconds(1);
		DurationRecordManager records = DurationRecordManager.getInstance();
		assertEquals(11, records.getTotalStepNumber(app, yesterday));
		assertEquals(300, records.getTotalStepNumber(app, yesterday + "B"));
		assertEquals(0, StepDataManager.getInstance().getTodayTotalStepNumber(1));
		assertEquals(0, shownSteps(sport));
		assertEquals("0分0秒", text(sport, R.id.tv_step_time));
		assertEquals(date(System.currentTimeMillis()), text(sport, R.id.viewSportDate));

		// Counting continues on the new day: five steps show as five.
		walk(5);
		assertEquals(5, shownSteps(sport));
	}

	@Test
	public void aLockTakenWhileNotCountingIsReleasedWithTheService() {
		// The service is created directly without Sport, so it is not counting when the lock
		// broadcast arrives; destroy still has to release the lock.
		ServiceController<StepCounterService> service = Robolectric.buildService(StepCounterService.class).create();
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(StepCounterService.BROADCAST_ACTION_CHANGE_LOCK));
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		service.destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void loggedInEach500NewStepsUploadTheDaysAndClearTheArchive() throws InterruptedException {
		login("alice", "alice123");
		long now = System.currentTimeMillis();
		String today = date(now), yesterday = date(now - DAY_MS), before = date(now - 2 * DAY_MS);
		StepsOfADay.StepDay archived = new StepsOfADay.StepDay();
		StepsOfADay.StepPeriod period = new StepsOfADay.StepPeriod();
		period.setCount(3000);
		archived.getSteps().add(period);
		DurationRecordManager records = DurationRecordManager.getInstance();
		// A day two days back is archived with 3000 steps; the first upload must send it and empty
		// the archive.
		records.UpdateStepDay(app, before, archived);
		SportActivity sport = openSport();
		waitForServer();

		walk(500);
		// 500 new steps are not enough to trigger an upload; the 501st sends today's 501 together
		// with the archived day.
		idleSeconds(0);
		waitForServer();
		assertEquals(0, server.getStoredSteps("1", today));
		walk(1);
		idleSeconds(0);
		waitForServer();
		assertEquals(501, server.getStoredSteps("1", today));
		assertEquals(3000, server.getStoredSteps("1", before));
		assertEquals(0, records.getFileNames(app).length);

		// Past midnight the new day's steps upload after 500 again, with yesterday's.
		StepDataManager.getInstance().getStepData().setDate(yesterday);
		App.getPreferenceManager().setStepDate(yesterday);
		idleSeconds(1);
		walk(600);
		idleSeconds(0);
		waitForServer();
		assertEquals(501, server.getStoredSteps("1", yesterday));
		assertEquals(600, server.getStoredSteps("1", today));
		assertEquals(600, shownSteps(sport));
	}
}
