/*
 * Exercises the Sport tab with a paired wearable band, simulated by BAND. The title popup switches
 * between phone and band counting. Band readings become the shown step count and per-period
 * records for today and past days. A disconnect after a sync uploads the readings and, with Weibo
 * auto-share on, shares them. Every test starts from sportWithPairedBand, which logs in, pairs
 * serial SN01, hosts the tab and brings the band into range, in that order. After each band event
 * the tests idle and wait for the in-test server before reading views, stored steps and toasts.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lifesense.ble.DeviceConnectState;
import com.lifesense.ble.ReceiveDataCallback;
import com.lifesense.ble.bean.PedometerData;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.entity.StepsOfADay.StepPeriod;
import com.vellevan.ewalking.lifesense.BandTestCase;
import com.vellevan.ewalking.lifesense.DeviceListActivity;
import com.vellevan.ewalking.service.StepCounterService;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.widget.PieView;

public class SportBandTest extends BandTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These dates are fixed when JUnit builds the test instance. day shifts the current instant by
	 * whole days and formats it as yyyy-MM-dd.
	 */
	private final String today = day(0);
	private final String yesterday = day(-1);

	@Test
	public void theTitleChoosesPhoneOrBandAndStartsIt() throws Exception {
		SportActivity sport = sportWithPairedBand();
		assertEquals("穿戴设备计步", text(sport, R.id.title_textView));
		// setConnectState answers true while the band is the chosen counter and false once the
		// phone is, as the assertions on both sides of each choice show.
		assertTrue(BAND.setConnectState(DeviceConnectState.CONNECTED_SUCCESS));

		// Cleared so that the drain below sees only the services started after choosing the phone.
		shadowOf(app).clearStartedServices();
		choose(sport, 0);
		assertEquals("手机计步", text(sport, R.id.title_textView));
		assertEquals(0, Preferences.getPreferences(app).getInt("device_type", -1));
		assertFalse(BAND.setConnectState(DeviceConnectState.CONNECTED_SUCCESS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the counter service is bound, then started with flag 1
		Intent counter = null;
		// Drains the whole queue and keeps the last intent, which is the start that follows the
		// bind.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			counter = i;
		}
		assertEquals(StepCounterService.class.getName(), counter.getComponent().getClassName());
		assertEquals(1, counter.getIntExtra("flag", 0));

		choose(sport, 1);
		assertEquals("穿戴设备计步", text(sport, R.id.title_textView));
		assertEquals(1, Preferences.getPreferences(app).getInt("device_type", -1));
		assertTrue(BAND.setConnectState(DeviceConnectState.CONNECTED_SUCCESS));
	}

	@Test
	public void aBandSyncIsShownAndUploadedWhenTheBandDisconnects() throws Exception {
		SportActivity sport = sportWithPairedBand();
		// a link without readings sends nothing
		BAND.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);
		BAND.setConnectState(DeviceConnectState.DISCONNECTED);
		idle();
		waitForServer();
		assertEquals(0, server.getStoredSteps("1", today));

		// One sync carries two readings, one for each day. Each is stored under its own date, and
		// only today's reading shows on the pie.
		assertTrue(BAND.sync(reading(today + " 08:00:00", 1200), reading(yesterday + " 21:00:00", 7000)));
		idle();
		waitForServer();
		assertEquals(1200, ((PieView) sport.findViewById(R.id.pieView)).getCurrentValue());
		assertEquals("3分0秒", text(sport, R.id.tv_step_time));
		assertEquals(1200, server.getStoredSteps("1", today));
		assertEquals(7000, server.getStoredSteps("1", yesterday));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// No duration record files remain once the upload has succeeded.
		assertEquals(0, DurationRecordManager.getInstance().getFileNames(app).length);

		// the band library reports the end of a sync from a thread of its own; the upload shares to Weibo
		UserSettings.getInstance().setAutoShare2SinaWeibo(true);
		BAND.sendPedometerData(reading(today + " 09:00:00", 1500));
		idle();
		final ReceiveDataCallback callback = ReflectionHelpers.getField(sport, "dataCallback");
		// A one-slot array carries a failure out of the anonymous Runnable, which can capture only
		// effectively final locals.
		final Throwable[] thrown = new Throwable[1];
		Thread library = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onConnectStateChange(DeviceConnectState.DISCONNECTED);
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		library.start();
		// join waits for the callback to finish and makes thrown[0] visible to this thread before
		// it is read.
		library.join();
		assertEquals(null, thrown[0]);
		idle();
		waitForServer();
		assertEquals(1500, server.getStoredSteps("1", today));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sharing)));
	}

	@Test
	public void readingsBecomePeriodsOfTodayAndOfPastDays() throws Exception {
		SportActivity sport = sportWithPairedBand();
		BAND.sendPedometerData(reading(today + " 08:00:00", 1000), reading(today + " 08:10:00", 1500),
				reading(today + " 08:20:00", 1400), reading(today + " 09:00:00", 2000));
		BAND.sendPedometerData(reading(yesterday + " 10:00:00", 3000), reading(yesterday + " 10:05:00", 2500),
				reading(yesterday + " 10:30:00", 4000), reading(yesterday + " 23:59:59", 9000));
		idle();
		// 08:00-08:10 grows one period (600 s); 08:20 is below the total; 09:00 is 50 min after its end: 500 more, 60 s
		assertEquals(2000, ((PieView) sport.findViewById(R.id.pieView)).getCurrentValue());
		assertEquals("11分0秒", text(sport, R.id.tv_step_time));
		// Past days are read back through the record manager with the B suffix on the date. The
		// second period's 1000 is the 4000 reading less the earlier 3000, and the 2500 reading is
		// below the running total.
		List<StepPeriod> past = DurationRecordManager.getInstance().ReadStepDay(app, yesterday + "B").getSteps();
		assertEquals(2, past.size());
		assertEquals(3000, past.get(0).getCount());
		assertEquals(1000, past.get(1).getCount());
		assertEquals(60, past.get(1).getDuration());
	}

	private SportActivity sportWithPairedBand() throws InterruptedException {
		login("alice", "alice123");
		// a later start, the first sync after login done
		Constants.LogicControl.FIRST_LOGIN_IN = false;
		DeviceListActivity.savePairedDevice(band("SN01"), app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		BAND.enterRange(band("SN01"));
		return sport;
	}

	/**
	 * Opens the device-type popup and clicks its child at index which: 0 gives the phone title and
	 * 1 the band title. Picking must also close the popup.
	 */
	private void choose(SportActivity sport, int which) {
		click(sport, R.id.layout_device_type);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(which).performClick();
		assertFalse(popup.isShowing());
	}

	private static PedometerData reading(String time, int walkSteps) {
		// walkSteps * 2 / 3 is integer arithmetic with the multiply first, so 1200 gives 800 and
		// 1000 gives 666. walkSteps * 0.04 gives 48.0 for 1200.
		return new PedometerData("IDSN01", time, walkSteps, 0, walkSteps * 0.04, 10, walkSteps * 2 / 3);
	}

	private static String day(int offset) {
		// The long literal keeps offset times 86400000 in long arithmetic, so day(-1) is exactly
		// 24 hours before now, formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + offset
				* 86400000L));
	}

	private static String text(SportActivity sport, int id) {
		return ((TextView) sport.findViewById(id)).getText().toString();
	}
}
