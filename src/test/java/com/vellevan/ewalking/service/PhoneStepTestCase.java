/*
 * Drives the phone step counter. Before each test an accelerometer is registered on the service's
 * SensorManager. openSport starts the app; idleSeconds advances the looper clock and hands start
 * requests to stepService.onStartCommand; walk feeds timed samples to the sensor listeners. Tests
 * call openSport before walk, so the counter is listening when the samples arrive.
 */
package com.vellevan.ewalking.service;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.activity.MainActivity;
import com.vellevan.ewalking.activity.SportActivity;

/** A phone with an accelerometer, on which the user opens the app and walks. */
public abstract class PhoneStepTestCase extends AppTestCase {

	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Holds the time of the last sample sent. It carries over between walk calls, so event
	 * timestamps keep rising within one test.
	 */
	private long sampleTimeNs;

	@Before
	public void addAccelerometer() {
		// The service's own SensorManager is used because that is where its listeners are
		// registered.
		sensors = (SensorManager) stepService.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Starts the tabs and the Sport tab as the app does; a second later Sport starts the phone counter. */
	protected SportActivity openSport() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		idleSeconds(1);
		return sport;
	}

	/** Lets the looper's clock run and, as the host does, hands the service the start requests made meanwhile. */
	protected void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		Intent intent;
		// The loop drains the queue so that every start request made while idling is delivered,
		// not just the first one.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Robolectric lists the tab's bindService here too; only the start requests carry a flag.
			if (intent.hasExtra("flag")) {
				stepService.onStartCommand(intent, 0, 0);
			}
		}
	}

	/** Walks with the phone in a pocket: each step is 500 ms of samples rising 3 m/s^2 over gravity and back. */
	protected void walk(int steps) {
		// Ten samples 50 ms apart make one 500 ms step. For example, walk(20) sends 200 samples
		// covering 10 s of sample time.
		for (int i = 0; i < steps * 10; i++) {
			sampleTimeNs += 50000000L;
			// With k = i % 10, z is gravity at k = 0, about +2.85 above it at k = 2 and as far
			// below at k = 7, so each step has one peak and one trough.
			float z = (float) (SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * (i % 10) / 10));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, z }).setTimestamp(sampleTimeNs).build());
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
