/*
 * Gives band tests a band factory and a looper drain on top of AppTestCase. Before each test it
 * takes the shared band out of range, stops scanning and the data service, and clears the paired
 * list cache.
 */
package com.vellevan.ewalking.lifesense;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;

import android.os.Looper;

import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.commom.DeviceType;
import com.vellevan.ewalking.AppTestCase;

/**
 * Plays bands through the band SDK stand-in's hook; the manager and the app's paired-band cache are per-process, so each test starts without them.
 */
public abstract class BandTestCase extends AppTestCase {

	protected static final LsBleManager.SimulatedBand BAND = LsBleManager.simulatedBand;

	@Before
	public void resetBands() {
		BAND.leaveRange();
		// Stops any scan or data service a previous test left running.
		LsBleManager.newInstance().stopSearch();
		LsBleManager.newInstance().stopDataReceiveService();
		DeviceListActivity.pairDeviceList = null;
	}

	/** A band in pairing mode, as it describes itself. */
	protected static LsDeviceInfo band(String sn) {
		// Every field is derived from sn. For example, band("SN01") has device id IDSN01 and
		// broadcast id BCSN01, the keys the tests look up. Pair status 1 marks pairing mode.
		LsDeviceInfo band = new LsDeviceInfo();
		band.setDeviceName("Mambo-" + sn);
		band.setBroadcastID("BC" + sn);
		band.setDeviceType(DeviceType.PEDOMETER.name());
		band.setProtocolType("A4");
		band.setModelNumber("405A0");
		band.setDeviceId("ID" + sn);
		band.setDeviceSn(sn);
		band.setPairStatus(1);
		return band;
	}

	protected static void idle() {
		// Runs the tasks already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
