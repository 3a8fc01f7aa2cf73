/*
 * Stand-in for the LifeSense BLE device SDK's PairCallback, written for this project (not the real SDK).
 */
package com.lifesense.ble;

import com.lifesense.ble.bean.LsDeviceInfo;

/**
 * Hears the outcome of LsBleManager.startPairing. Does nothing unless overridden.
 */
public abstract class PairCallback {

	/**
	 * @param lsDevice the band (as it describes itself once paired, or as it was asked for on failure)
	 * @param status {@link LsBleManager#PAIR_SUCCESS} (0) when paired, {@link LsBleManager#PAIR_FAILED}
	 *            otherwise
	 */
	public void onPairResults(LsDeviceInfo lsDevice, int status) {
		// a hook for subclasses
	}
}
