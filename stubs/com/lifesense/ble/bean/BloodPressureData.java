/*
 * Stand-in for the LifeSense BLE device SDK's BloodPressureData, written for this project (not the real SDK).
 */
package com.lifesense.ble.bean;

/**
 * A blood pressure reading. The app handles no such readings (it only receives them in ReceiveDataCallback methods it
 * leaves empty), so this stand-in carries no fields.
 */
public class BloodPressureData {
}
