/*
 * Exercises the band screens. DeviceListActivity lists the bands stored by savePairedDevice
 * through the static pairDeviceList cache. DeviceBindingActivity scans the simulated BAND, pairs a
 * band that is in pairing state and asks the test server to bind it to the logged-in user.
 * DeviceDetailActivity shows a saved band and removes it after confirmation. Server ownership is
 * read by device id with getBandOwner, and local storage with getDeviceList. Wherever a step
 * starts asynchronous work, the test drains the main looper and waits for the server before
 * asserting.
 */
package com.vellevan.ewalking.lifesense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.MainActivity;
import com.vellevan.ewalking.activity.PersonalCenterActivity;
import com.vellevan.ewalking.activity.SportActivity;

public class BandBindingTest extends BandTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sportAndPersonalCentreOpenTheListOfPairedBands() throws Exception {
		login("alice", "alice123");
		DeviceListActivity.savePairedDevice(band("SN01"), app);
		DeviceListActivity.savePairedDevice(band("SN02"), app);
		// Clearing the cache makes the list reload from what savePairedDevice stored, as a freshly
		// started process would.
		DeviceListActivity.pairDeviceList = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		click(sport, R.id.bind_devices);
		// Sport's intent is kept to build the list screen; for the centre's intent only the target
		// class is checked.
		Intent fromSport = shadowOf(sport).getNextStartedActivity();
		PersonalCenterActivity centre = hostTab(main, MainActivity.TAB_MORE);
		click(centre, R.id.wearable_device);
		Intent fromCentre = shadowOf(centre).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), fromCentre.getComponent().getClassName());

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, fromSport).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listview);
		assertEquals(2, listView.getAdapter().getCount());
		// Row 1 holds SN02, the second band saved, so the list keeps saving order. The displayed
		// name includes the model number 405A0 that band() sets.
		assertEquals("智能手环计步器（405A0）", row(listView, 1, R.id.device_name));
		assertEquals("SN02", row(listView, 1, R.id.device_model));

		// Position 1 opens the detail screen with the SN02 band carried as a BleDevice parcelable
		// under "device".
		listView.performItemClick(null, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("SN02", ((BleDevice) detail.getParcelableExtra("device")).getDeviceSn());

		// a band kept without a serial number is no match for the next one
		DeviceListActivity.savePairedDevice(band(null), app);
		DeviceListActivity.savePairedDevice(band("SN03"), app);
		// Two earlier bands plus two new ones give 4, so the band without a serial and SN03 are
		// both added and neither replaces the other.
		assertEquals(4, DeviceListActivity.getDeviceList(app).size());
	}

	@Test
	public void bindingPairsTheBandInPairingStateOnceTheServerAgrees() throws Exception {
		login("alice", "alice123");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		((ViewGroup) list.findViewById(R.id.listview).getParent()).getChildAt(2).performClick();
		Intent bind = shadowOf(list).getNextStartedActivity();

		// The band enters range before the screen is built, so the scan started during setup finds
		// it.
		BAND.enterRange(band("SN01"));
		DeviceBindingActivity binding = Robolectric.buildActivity(DeviceBindingActivity.class, bind).setup().get();
		// idle runs the scan and pairing callbacks posted to the main looper; waitForServer then
		// lets the bind request finish.
		idle();
		waitForServer();
		assertEquals("Mambo-SN01", ((BleDevice) ((ListView) binding.findViewById(R.id.listview)).getAdapter()
				.getItem(0)).getName());
		// The owner is looked up by the device id "ID" plus the serial, as band() sets it.
		assertEquals("1", server.getBandOwner("IDSN01"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恭喜您，成功绑定智能手环计步器", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(binding.isFinishing());
		// The confirmed binding stores device_type 1; the detail test later expects it back at 0
		// after deletion.
		assertEquals(1, Preferences.getPreferences(app).getInt("device_type", 0));

		list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals("SN01", row((ListView) list.findViewById(R.id.listview), 0, R.id.device_model));

		// the same user binding it again: accepted, listed once
		Robolectric.buildActivity(DeviceBindingActivity.class).setup();
		idle();
		waitForServer();
		assertEquals("恭喜您，成功绑定智能手环计步器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, DeviceListActivity.getDeviceList(app).size());

		// another user: the server refuses and says why; nothing is saved for him
		login("bob", "bob123");
		binding = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
		idle();
		waitForServer();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该设备已被其他用户绑定", shadowOf(refused).getMessage().toString());
		// The refusal leaves the server owner unchanged.
		assertEquals("1", server.getBandOwner("IDSN01"));
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The refused band is taken out of the scan list before the screen finishes.
		assertEquals(0, ((ListView) binding.findViewById(R.id.listview)).getAdapter().getCount());
		assertTrue(binding.isFinishing());
		assertEquals(1, DeviceListActivity.getDeviceList(app).size());
	}

	@Test
	public void theBandTappedOrGivenIsTheOnePaired() throws Exception {
		login("alice", "alice123");
		DeviceBindingActivity binding = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
		BAND.enterRange(band("SN01"));
		// The band leaves range before the looper runs, so pairing fails with a toast and the
		// server records no owner.
		BAND.leaveRange();
		idle();
		assertEquals("配对失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(server.getBandOwner("IDSN01"));

		// listed band back in pairing mode: a tap pairs it
		BAND.enterRange(band("SN01"));
		ListView listView = (ListView) binding.findViewById(R.id.listview);
		// Position 0 is SN01 as scanned again after it re-entered range.
		listView.performItemClick(null, 0, 0);
		idle();
		waitForServer();
		assertEquals("1", server.getBandOwner("IDSN01"));
		assertEquals("SN01", DeviceListActivity.getDeviceList(app).get(0).getDeviceSn());

		// a band handed to pairPedometerDevice is paired, not the last one scanned
		LsDeviceInfo other = band("SN02");
		BAND.enterRange(other);
		// SN02 is both in range and passed in directly; its recorded owner shows that the band
		// passed in is the one paired.
		binding.pairPedometerDevice(other);
		idle();
		waitForServer();
		assertEquals("1", server.getBandOwner("IDSN02"));

		// a band not in pairing mode is not paired
		other = band("SN03");
		// band() sets pair status 1; with 0, pairPedometerDevice only shows a toast and no owner
		// is recorded.
		other.setPairStatus(0);
		binding.pairPedometerDevice(other);
		idle();
		assertEquals("请长按手环进入配对状态", ShadowToast.getTextOfLatestToast());
		assertNull(server.getBandOwner("IDSN03"));
	}

	@Test
	public void detailShowsTheBandAndDeletesItAfterConfirmation() throws Exception {
		LsDeviceInfo band = band("SN01");
		DeviceListActivity.savePairedDevice(band, app);
		// Saving also stores a last-use time under the device id key; the detail screen must show
		// that same string.
		String lastUse = Preferences.getPreferences(app).getString("IDSN01", "");
		Intent intent = new Intent(app, DeviceDetailActivity.class).putExtra("device", new BleDevice(band));
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
		assertEquals("智能手环计步器（405A0）", text(detail.findViewById(R.id.device_name)));
		assertEquals("SN01", text(detail.findViewById(R.id.device_sn)));
		assertFalse(lastUse.isEmpty());
		assertEquals(lastUse, text(detail.findViewById(R.id.last_use_time)));

		// The null view is accepted. In this first round the negative button cancels, so the band
		// stays saved and the screen stays open.
		detail.unbindDevice(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, DeviceListActivity.getDeviceList(app).size());
		assertFalse(detail.isFinishing());

		detail.unbindDevice(null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除这个设备吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("设备删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// The default of 1 passed to getInt means that reading 0 proves 0 was written, not merely
		// that the key is absent.
		assertEquals(0, Preferences.getPreferences(app).getInt("device_type", 1));
		// The cache is cleared so the count comes from storage after the deletion.
		DeviceListActivity.pairDeviceList = null;
		assertEquals(0, DeviceListActivity.getDeviceList(app).size());
	}

	private static String row(ListView listView, int position, int id) {
		// A fresh row view is built through getView with no view to reuse, and one TextView is
		// read from it.
		return text(listView.getAdapter().getView(position, null, listView).findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
