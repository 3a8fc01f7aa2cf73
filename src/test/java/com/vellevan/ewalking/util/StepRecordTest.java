/*
 * Runs StepDataManager and DurationRecordManager against the app's files and checks what a later
 * start reads back. restart clears the static instance field, so getInstance rebuilds the manager
 * from the files, as a new process would. Finished days go to Record/<date> for the phone and
 * Record/<date>B for the band, and StepDataManagerUtil builds the upload JSON from both. Source 0
 * is the phone and 1 the band, both in getTodayTotalStepNumber and in the order of the two StepDay
 * arguments of StepsOfADay.
 */
package com.vellevan.ewalking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lifesense.ble.bean.PedometerData;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.entity.StepsOfADay;
import com.vellevan.ewalking.entity.StepsOfADay.StepDay;
import com.vellevan.ewalking.entity.StepsOfADay.StepPeriod;

import totem.util.FileUtil;

/** Today's step record, the archived days, band readings and the move of the old data file. */
public class StepRecordTest extends AppTestCase {

	/**
	 * Tests overwrite this file to set what the next restart finds, or read it raw to prove that
	 * nothing was written.
	 */
	private static final String TODAY_FILE = "USER_STEP_NUMBER_DATA_0";
	private static final String OLD_FILE = "USER_STEP_NUMBER_DATA_2";

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Gives a zero-padded year-month-day relative to today; offset -1 is yesterday.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** A new process: the manager is built again from the files. */
	private static StepDataManager restart() throws Exception {
		// Without this, getInstance would return the manager already in memory and the files would
		// never be read.
		Field f = StepDataManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return StepDataManager.getInstance();
	}

	private static StepDay dayOf(int... counts) {
		StepDay d = new StepDay();
		for (int i = 0; i < counts.length; i++) {
			StepPeriod p = new StepPeriod();
			p.setCount(counts[i]);
			// Periods start 1000 seconds apart and last 60 each, so dayOf(700, 500) is two periods
			// totalling 1200 steps.
			p.setStart(1000L * i);
			p.setDuration(60);
			d.getSteps().add(p);
		}
		return d;
	}

	private static StepDay record(String name) {
		// Gives null when no record of that name exists.
		return DurationRecordManager.getInstance().ReadStepDay(App.getCurrentApp(), name);
	}

	private static PedometerData reading(String time, int steps) {
		return new PedometerData("band1", time, steps, 0, 0, 0, 0);
	}

	private static void assertPeriod(StepPeriod p, int count, long duration) {
		assertEquals(count, p.getCount());
		assertEquals(duration, p.getDuration());
	}

	@Test
	public void todaysStepsAreSavedAndReadBackAfterARestart() throws Exception {
		StepDataManager m = StepDataManager.getInstance();
		long now = System.currentTimeMillis() / 1000;
		m.initForNewStepPeriod(0, now - 100, 0, 0);
		for (int i = 0; i < 20; i++) {
			assertEquals(0, m.addAStep(false));
			m.addASecondToDuration();
		}
		// A saving step is counted too and writes the file (result 0), so the first period closes
		// with 21 steps over 20 seconds.
		assertEquals(0, m.addAStep(true));
		m.clearDataForStepPeriod();
		// The second period opens with 5 seconds and 9 steps already counted; after the restart
		// that gives 21 + 9 = 30 steps and 20 + 5 = 25 seconds.
		m.initForNewStepPeriod(0, now, 5, 9);

		m = restart();
		assertEquals(30, m.getTodayTotalStepNumber(0));
		assertEquals(25, m.getTodayTotalStepTime(0));
		// The band source holds nothing, since only the phone counted here.
		assertEquals(0, m.getTodayTotalStepNumber(1));
		assertEquals(day(0), m.getStepData().getDate());
		assertEquals(2, m.getStepData().getStepday().getSteps().size());
		assertEquals(now - 100, m.getStepData().getStepday().getSteps().get(0).getStart());
	}

	@Test
	public void aClockSetBackMoreThanFiveMinutesIsRefused() throws Exception {
		StepDataManager m = StepDataManager.getInstance();
		assertEquals(2, m.addAStep(true));
		m.initForNewStepPeriod(0, System.currentTimeMillis() / 1000, 0, 7);

		// The last save lies 4 minutes ahead: still written.
		FileUtil.writeFile(App.getCurrentApp(), "USER_STEP_LAST_STORE_TIME", "" + (System.currentTimeMillis() + 240000L));
		// The store time is in milliseconds; 240000 ahead is within five minutes, so the step is
		// written and 7 + 1 = 8 survives the restart.
		assertEquals(0, m.addAStep(true));
		assertEquals(8, restart().getTodayTotalStepNumber(0));

		// 6 minutes ahead: the clock went back, nothing is written.
		m = StepDataManager.getInstance();
		m.initForNewStepPeriod(0, System.currentTimeMillis() / 1000, 0, 0);
		String saved = FileUtil.readFile(App.getCurrentApp(), TODAY_FILE);
		FileUtil.writeFile(App.getCurrentApp(), "USER_STEP_LAST_STORE_TIME", "" + (System.currentTimeMillis() + 360000L));
		// 360000 ahead passes the limit: the result is 1, the file is unchanged and 8 remains.
		assertEquals(1, m.addAStep(true));
		assertEquals(saved, FileUtil.readFile(App.getCurrentApp(), TODAY_FILE));
		assertEquals(8, restart().getTodayTotalStepNumber(0));
	}

	@Test
	public void aFinishedDayIsArchivedAndUploadedWithToday() throws Exception {
		StepDataManager m = StepDataManager.getInstance();
		m.setStepData(new StepsOfADay(day(-1), dayOf(700, 500), dayOf(1500)));
		assertEquals(0, m.saveToFile(true));

		// Started on the next day: yesterday goes to Record/<date> and Record/<date>B.
		m = restart();
		assertEquals(day(0), m.getStepData().getDate());
		assertEquals(0, m.getTodayTotalStepNumber(0));
		assertEquals(2, record(day(-1)).getSteps().size());
		assertEquals(1200, DurationRecordManager.getInstance().getTotalStepNumber(App.getCurrentApp(), day(-1)));
		assertEquals(1500, record(day(-1) + "B").getSteps().get(0).getCount());

		m.initForNewStepPeriod(0, System.currentTimeMillis() / 1000, 0, 30);
		JSONObject upload = JSON.parseObject(StepDataManagerUtil.getStepDataOverAllStr(m.getStepData(), App.getCurrentApp()));
		assertEquals(2, upload.size());
		// An archived day uploads the larger of its phone and band totals, here 1500 over 1200.
		assertEquals(1500, upload.getIntValue(day(-1)));
		assertEquals(30, upload.getIntValue(day(0)));

		// a day kept without band data, as a file of a version before the band has it, is archived the same way
		FileUtil.writeFile(App.getCurrentApp(), TODAY_FILE, "{\"date\":\"" + day(-1)
				+ "\",\"stepday\":{\"steps\":[{\"count\":400,\"start\":0,\"duration\":60}]}}");
		// Without band data the day still moves: its 400 phone steps reach Record.
		m = restart();
		assertEquals(day(0), m.getStepData().getDate());
		assertEquals(400, DurationRecordManager.getInstance().getTotalStepNumber(App.getCurrentApp(), day(-1)));
	}

	@Test
	public void uploadTextTakesTheLargerSourceAndTodayOverTheArchive() {
		App app = App.getCurrentApp();
		DurationRecordManager r = DurationRecordManager.getInstance();
		// Two days back has phone 900 and band 400, three days back only band 250, and today an
		// archived 5000.
		r.UpdateStepDay(app, day(-2), dayOf(900));
		r.UpdateStepDay(app, day(-2) + "B", dayOf(400));
		r.UpdateStepDay(app, day(-3) + "B", dayOf(250));
		r.UpdateStepDay(app, day(0), dayOf(5000));
		assertFalse(r.UpdateStepDay(app, "2015-2-5", dayOf(1)));

		JSONObject upload = JSON.parseObject(StepDataManagerUtil.getStepDataOverAllStr(
				new StepsOfADay(day(0), dayOf(40), dayOf(60)), app));
		// The unpadded name adds no key. Today uploads the larger in-memory total, 60 over 40, not
		// the archived 5000.
		assertEquals(3, upload.size());
		assertEquals(900, upload.getIntValue(day(-2)));
		assertEquals(250, upload.getIntValue(day(-3)));
		assertEquals(60, upload.getIntValue(day(0)));
	}

	@Test
	public void bandReadingsOfTodayBecomePeriods() throws Exception {
		String today = day(0) + " ";
		StepDataManager m = StepDataManager.getInstance();
		m.AddDurationTodayByLifeSense(reading(today + "10:00:00", 500));
		m.AddDurationTodayByLifeSense(reading(today + "10:10:00", 800));
		m.AddDurationTodayByLifeSense(reading(today + "10:20:00", 800));
		m.AddDurationTodayByLifeSense(reading(today + "10:25:00", 1000));
		m.AddDurationTodayByLifeSense(reading(day(-1) + " 20:00:00", 9000));

		List<StepPeriod> ble = restart().getStepData().getStepdayByBLE().getSteps();
		// Readings carry the day's running total. 500 at 10:00 and 800 at 10:10 make one period of
		// 800 steps over 600 seconds. The repeated 800 adds nothing, and 1000 at 10:25 adds 200 as
		// a 60-second period. Yesterday's reading is left out of today.
		assertEquals(2, ble.size());
		assertPeriod(ble.get(0), 800, 600);
		assertPeriod(ble.get(1), 200, 60);
		assertEquals(1000, StepDataManager.getInstance().getTodayTotalStepNumber(1));
		assertEquals(0, StepDataManager.getInstance().getTodayTotalStepNumber(0));
	}

	@Test
	public void bandReadingsOfAPastDayBecomeArchivedPeriods() {
		App app = App.getCurrentApp();
		DurationRecordManager r = DurationRecordManager.getInstance();
		String d = day(-1) + " ";
		r.AddDurationHistoryByLifeSense(app, reading(d + "09:00:00", 3000));
		r.AddDurationHistoryByLifeSense(app, reading(d + "09:05:00", 3500));
		r.AddDurationHistoryByLifeSense(app, reading(d + "09:30:00", 3400));
		r.AddDurationHistoryByLifeSense(app, reading(d + "20:00:00", 4000));
		r.AddDurationHistoryByLifeSense(app, reading(d + "23:59:59", 9999));

		List<StepPeriod> steps = record(day(-1) + "B").getSteps();
		// The readings at 09:00 and 09:05 give 3500 steps over 300 seconds. The drop to 3400 adds
		// nothing, 4000 at 20:00 adds 500 as a 60-second period, and 9999 at 23:59:59 is not
		// taken.
		assertEquals(2, steps.size());
		assertPeriod(steps.get(0), 3500, 300);
		assertPeriod(steps.get(1), 500, 60);
		assertNull(record(day(-1)));
	}

	@Test
	public void oldDataMovesOnTheFirstStartAfterAnUpdate() throws Exception {
		App app = App.getCurrentApp();
		// Holds today's entry, an older day with 120 + 28 = 148 steps, and a total key; today's
		// entry becomes the current record.
		String old = "{\"" + day(0) + "\":{\"DeviceID\":0,\"total\":42,\"steps\":[{\"count\":42,\"start\":5,\"duration\":30}]},"
				+ "\"2015-02-05\":{\"steps\":[{\"count\":120,\"start\":1,\"duration\":60},{\"count\":28,\"start\":90,\"duration\":9}]},"
				+ "\"total\":{\"steps\":[]}}";
		FileUtil.writeFile(app, OLD_FILE, old);
		assertFalse(App.getPreferenceManager().getFirstOpen(false));

		StepDataManager m = restart();
		assertEquals(42, m.getTodayTotalStepNumber(0));
		assertEquals(day(0), m.getStepData().getDate());
		assertEquals(0, m.getStepData().getStepdayByBLE().getSteps().size());
		assertEquals(148, DurationRecordManager.getInstance().getTotalStepNumber(app, "2015-02-05"));
		// Only one file is in Record: neither today's entry nor the total key was archived.
		assertEquals(1, DurationRecordManager.getInstance().getFileNames(app).length);
		assertFalse(FileUtil.exists(app, OLD_FILE));
		assertTrue(App.getPreferenceManager().getFirstOpen(false));

		// Once moved, an old file that turns up again is left alone.
		FileUtil.writeFile(app, OLD_FILE, "{\"2015-02-06\":{\"steps\":[]}}");
		restart();
		assertTrue(FileUtil.exists(app, OLD_FILE));
		assertNull(record("2015-02-06"));
	}

	@Test
	public void unreadableOldDataStaysForTheNextStart() throws Exception {
		App app = App.getCurrentApp();
		FileUtil.writeFile(app, OLD_FILE, "{\"2015-02-05\":[1,");
		// Truncated JSON leaves no step data, keeps the old file and leaves the flag unset, so the
		// next start still finds it.
		assertNull(restart().getStepData());
		assertTrue(FileUtil.exists(app, OLD_FILE));
		assertFalse(App.getPreferenceManager().getFirstOpen(false));
	}
}
