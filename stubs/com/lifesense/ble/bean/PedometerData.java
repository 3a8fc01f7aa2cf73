/*
 * Stand-in for the LifeSense BLE device SDK's PedometerData, written for this project (not the real SDK).
 */
package com.lifesense.ble.bean;

/**
 * One pedometer record sent by a band: the band's device id, the time stamp ("yyyy-MM-dd HH:mm:ss"), the
 * walking and running steps, calories, exercise time in minutes and distance in metres.
 */
public class PedometerData {

	private final String deviceId;
	private final String date;
	private final int walkSteps;
	private final int runSteps;
	private final double calories;
	private final int exerciseTime;
	private final int distance;

	public PedometerData(String deviceId, String date, int walkSteps, int runSteps, double calories,
			int exerciseTime, int distance) {
		this.deviceId = deviceId;
		this.date = date;
		this.walkSteps = walkSteps;
		this.runSteps = runSteps;
		this.calories = calories;
		this.exerciseTime = exerciseTime;
		this.distance = distance;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDate() {
		return date;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public int getRunSteps() {
		return runSteps;
	}

	public double getCalories() {
		return calories;
	}

	/**
	 * Minutes of exercise.
	 */
	public int getExerciseTime() {
		return exerciseTime;
	}

	/**
	 * Metres.
	 */
	public int getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return "PedometerData [deviceId=" + deviceId + ", date=" + date + ", walkSteps=" + walkSteps
				+ ", runSteps=" + runSteps + ", calories=" + calories + ", exerciseTime=" + exerciseTime
				+ ", distance=" + distance + "]";
	}
}
