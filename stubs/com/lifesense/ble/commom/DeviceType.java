/*
 * Stand-in for the LifeSense BLE device SDK's DeviceType, written for this project (not the real SDK).
 * The package name "commom" is the one the app's code uses.
 */
package com.lifesense.ble.commom;

/**
 * Kinds of device a search looks for. A band's LsDeviceInfo.getDeviceType() holds the constant's name, or
 * null when unknown.
 */
public enum DeviceType {
	PEDOMETER
}
