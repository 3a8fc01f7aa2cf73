/*
 * Stand-in for the LifeSense BLE device SDK's LsBleManager, written for this project (not the real SDK).
 */
package com.lifesense.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.commom.BroadcastType;
import com.lifesense.ble.commom.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The band manager: search, pairing and the data receive service. There is no radio behind this stand-in:
 * the one band "in range" is played through the static hook {@link #simulatedBand}, and everything reaches
 * the app's callbacks on the main looper (directly where there is none). Bluetooth LE is reported present and
 * switched on.
 */
public class LsBleManager {

	/** Status passed to PairCallback.onPairResults when the band paired. */
	public static final int PAIR_SUCCESS = 0;
	/** Status passed to PairCallback.onPairResults when no band in pairing mode answered. */
	public static final int PAIR_FAILED = 1;

	/**
	 * The hook by which a test or a run plays the band in range and its readings.
	 */
	public static final SimulatedBand simulatedBand = new SimulatedBand();

	private static LsBleManager instance;

	private Context context;
	private SearchCallback searchCallback;
	private List<DeviceType> searchTypes;
	private final List<LsDeviceInfo> measureDevices = new ArrayList<LsDeviceInfo>();
	private ReceiveDataCallback dataCallback;

	private LsBleManager() {
	}

	/**
	 * The manager (one per process).
	 */
	public static synchronized LsBleManager newInstance() {
		if (instance == null) {
			instance = new LsBleManager();
		}
		return instance;
	}

	/**
	 * Prepares the manager; true when it is ready (a context was given).
	 */
	public synchronized boolean initialize(Context context) {
		if (context == null) {
			return false;
		}
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		return true;
	}

	public boolean isSupportLowEnergy() {
		return true;
	}

	public boolean isOpenBluetooth() {
		return true;
	}

	/**
	 * Starts looking for bands of the given types; each band found goes to {@code callback}. False when the
	 * callback or the types are missing, or another search is running.
	 */
	public boolean searchLsDevice(SearchCallback callback, List<DeviceType> types, BroadcastType broadcastType) {
		// broadcastType is not used here, so the band in range is found whatever it broadcasts,
		// while the real search listens only for the kind of broadcast it names.
		LsDeviceInfo found;
		synchronized (this) {
			if (callback == null || types == null || types.isEmpty()) {
				return false;
			}
			if (searchCallback != null && searchCallback != callback) {
				return false;
			}
			searchCallback = callback;
			searchTypes = new ArrayList<DeviceType>(types);
			found = simulatedBand.getDevice();
		}
		if (found != null) {
			reportFound(found);
		}
		return true;
	}

	/**
	 * Stops a search; true if one was running.
	 */
	public synchronized boolean stopSearch() {
		boolean running = searchCallback != null;
		searchCallback = null;
		searchTypes = null;
		return running;
	}

	/**
	 * Pairs with {@code device}. The result goes to {@code callback}: PAIR_SUCCESS with the band's own info if
	 * that band is in range and in pairing mode, PAIR_FAILED otherwise. False when an argument is missing.
	 */
	public boolean startPairing(final LsDeviceInfo device, final PairCallback callback) {
		if (device == null || callback == null) {
			return false;
		}
		final LsDeviceInfo band = simulatedBand.getDevice();
		post(new Runnable() {
			@Override
			public void run() {
				if (band != null && sameDevice(band, device) && band.getPairStatus() == 1) {
					callback.onPairResults(band, PAIR_SUCCESS);
				} else {
					callback.onPairResults(device, PAIR_FAILED);
				}
			}
		});
		return true;
	}

	/**
	 * Adds a (paired) band whose readings the data service is to receive.
	 */
	public synchronized boolean addMeasureDevice(LsDeviceInfo device) {
		if (device == null) {
			return false;
		}
		for (int i = 0; i < measureDevices.size(); i++) {
			if (sameDevice(measureDevices.get(i), device)) {
				measureDevices.set(i, device);
				return true;
			}
		}
		measureDevices.add(device);
		return true;
	}

	/**
	 * Starts receiving from the measured bands; false without a callback or with no band added.
	 */
	public synchronized boolean startDataReceiveService(ReceiveDataCallback callback) {
		if (callback == null || measureDevices.isEmpty()) {
			return false;
		}
		dataCallback = callback;
		return true;
	}

	/**
	 * Stops the data service and forgets the measured bands; true if it was running.
	 */
	public synchronized boolean stopDataReceiveService() {
		boolean running = dataCallback != null;
		dataCallback = null;
		measureDevices.clear();
		return running;
	}

	private void reportFound(final LsDeviceInfo band) {
		final SearchCallback callback;
		synchronized (this) {
			if (searchCallback == null || !typeWanted(band, searchTypes)) {
				return;
			}
			callback = searchCallback;
		}
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (LsBleManager.this) {
					if (searchCallback != callback) {
						// the search was stopped in the meantime
						return;
					}
				}
				callback.onSearchResults(band);
			}
		});
	}

	/** The data service's callback if it is running and measures {@code band}, else null. */
	private synchronized ReceiveDataCallback receiverFor(LsDeviceInfo band) {
		if (dataCallback == null || band == null) {
			return null;
		}
		for (LsDeviceInfo d : measureDevices) {
			if (sameDevice(d, band)) {
				return dataCallback;
			}
		}
		return null;
	}

	private static boolean typeWanted(LsDeviceInfo band, List<DeviceType> types) {
		if (band.getDeviceType() == null) {
			return true;
		}
		for (DeviceType t : types) {
			if (t.name().equalsIgnoreCase(band.getDeviceType())) {
				return true;
			}
		}
		return false;
	}

	/** Same band: same broadcast id, else same device id, else same name. */
	private static boolean sameDevice(LsDeviceInfo a, LsDeviceInfo b) {
		if (a.getBroadcastID() != null && b.getBroadcastID() != null) {
			return a.getBroadcastID().equals(b.getBroadcastID());
		}
		if (a.getDeviceId() != null && b.getDeviceId() != null) {
			return a.getDeviceId().equals(b.getDeviceId());
		}
		return a.getDeviceName() != null && a.getDeviceName().equals(b.getDeviceName());
	}

	private static void post(Runnable r) {
		Looper main = Looper.getMainLooper();
		if (main == null) {
			r.run();
		} else {
			new Handler(main).post(r);
		}
	}

	/**
	 * The band a test or a run plays. Put it in range with {@link #enterRange}; a running search (or the next
	 * one) then finds it, and pairing with it succeeds while its pairStatus is 1. Once the app measures it
	 * (addMeasureDevice + startDataReceiveService), {@link #setConnectState} and {@link #sendPedometerData}
	 * reach the app's ReceiveDataCallback; {@link #sync} plays a whole upload.
	 */
	public static final class SimulatedBand {

		private LsDeviceInfo device;

		private SimulatedBand() {
		}

		/**
		 * Puts {@code band} in range (replacing any other); a running search reports it.
		 */
		public void enterRange(LsDeviceInfo band) {
			synchronized (this) {
				device = band;
			}
			if (band != null) {
				newInstance().reportFound(band);
			}
		}

		/**
		 * Takes the band out of range.
		 */
		public synchronized void leaveRange() {
			device = null;
		}

		/**
		 * The band in range, or null.
		 */
		public synchronized LsDeviceInfo getDevice() {
			return device;
		}

		/**
		 * Reports a link state of the band to the data service's callback.
		 *
		 * @return false if the band is not in range or not being measured (nothing delivered)
		 */
		public boolean setConnectState(final DeviceConnectState state) {
			final ReceiveDataCallback callback = newInstance().receiverFor(getDevice());
			if (callback == null) {
				return false;
			}
			post(new Runnable() {
				@Override
				public void run() {
					callback.onConnectStateChange(state);
				}
			});
			return true;
		}

		/**
		 * Sends readings of the band, in order, to the data service's callback.
		 *
		 * @return false if the band is not in range or not being measured (nothing delivered)
		 */
		public boolean sendPedometerData(final PedometerData... readings) {
			final ReceiveDataCallback callback = newInstance().receiverFor(getDevice());
			if (callback == null) {
				return false;
			}
			for (final PedometerData reading : readings) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onReceivePedometerData(reading);
					}
				});
			}
			return true;
		}

		/**
		 * A whole upload: CONNECTED_SUCCESS, the readings, DISCONNECTED.
		 *
		 * @return false if the band is not in range or not being measured (nothing delivered)
		 */
		public boolean sync(PedometerData... readings) {
			if (!setConnectState(DeviceConnectState.CONNECTED_SUCCESS)) {
				return false;
			}
			sendPedometerData(readings);
			setConnectState(DeviceConnectState.DISCONNECTED);
			return true;
		}
	}
}
