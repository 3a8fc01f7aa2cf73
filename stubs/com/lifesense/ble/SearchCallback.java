/*
 * Stand-in for the LifeSense BLE device SDK's SearchCallback, written for this project (not the real SDK).
 */
package com.lifesense.ble;

import com.lifesense.ble.bean.LsDeviceInfo;

/**
 * Hears the bands found by LsBleManager.searchLsDevice. Does nothing unless overridden.
 */
public abstract class SearchCallback {

	/**
	 * A band was found.
	 */
	public void onSearchResults(LsDeviceInfo lsDevice) {
		// a hook for subclasses
	}
}
