/*
 * Stand-in for the LifeSense BLE device SDK's BroadcastType, written for this project (not the real SDK).
 * The package name "commom" is the one the app's code uses.
 */
package com.lifesense.ble.commom;

/**
 * Which broadcasts a search reports; ALL reports every band in range, whatever its mode.
 */
public enum BroadcastType {
	ALL
}
