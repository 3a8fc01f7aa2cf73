/*
 * Stand-in for the LifeSense BLE device SDK's DeviceConnectState, written for this project (not the real SDK).
 */
package com.lifesense.ble;

/**
 * The state of the link to a measured band, reported to ReceiveDataCallback.onConnectStateChange.
 */
public enum DeviceConnectState {
	CONNECTED_SUCCESS,
	CONNECTED_FAILED,
	DISCONNECTED
}
