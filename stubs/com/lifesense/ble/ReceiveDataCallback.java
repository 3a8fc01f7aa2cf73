/*
 * Stand-in for the LifeSense BLE device SDK's ReceiveDataCallback, written for this project (not the real
 * SDK).
 */
package com.lifesense.ble;

import com.lifesense.ble.bean.BloodPressureData;
import com.lifesense.ble.bean.HeightData;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.bean.WeightData_A2;
import com.lifesense.ble.bean.WeightData_A3;
import com.lifesense.ble.bean.WeightUserInfo;

/**
 * Hears the data service started by LsBleManager.startDataReceiveService: link state changes and readings.
 * Each method does nothing unless overridden. (onReceiveWeightDta_A2 is spelt as the app's code has it.)
 */
public abstract class ReceiveDataCallback {

	public void onConnectStateChange(DeviceConnectState connectState) {
		// a hook for subclasses
	}

	public void onReceivePedometerData(PedometerData pData) {
		// a hook for subclasses
	}

	public void onReceiveHeightData(HeightData hData) {
		// a hook for subclasses
	}

	public void onReceiveBloodPressureData(BloodPressureData bpData) {
		// a hook for subclasses
	}

	public void onReceiveUserInfo(WeightUserInfo proUserInfo) {
		// a hook for subclasses
	}

	public void onReceiveWeightDta_A2(WeightData_A2 wData_A2) {
		// a hook for subclasses
	}

	public void onReceiveWeightData_A3(WeightData_A3 wData) {
		// a hook for subclasses
	}
}
