/*
 * Keeps one process-wide instance that records this device's token for push. getIntance creates
 * the instance on first use, and openPush copies the token from Device into
 * Constants.LogicControl.UMENG_DEVICE_TOKEN, where later requests read it.
 */
package com.vellevan.ewalking.util;

import android.content.Context;

import com.vellevan.ewalking.Constants;

import totem.util.Device;

/**
 * Push registration. No push service is bound in: opening push records this device's token,
 * which login and refresh send to the server as device_token.
 */
public class PushUtil {

	private static PushUtil instance = null;

	private Context context;

	private PushUtil(Context context) {
		// Keeps the application context, so the singleton never holds on to the activity that
		// created it.
		this.context = context.getApplicationContext();
	}

	public static synchronized PushUtil getIntance(Context context) {
		// Only the first call builds the instance; the context passed by later callers is ignored.
		if (instance == null) {
			instance = new PushUtil(context);
		}
		return instance;
	}

	public void openPush() {
		// Overwrites the stored token on every call, so calling it again refreshes the value.
		Constants.LogicControl.UMENG_DEVICE_TOKEN = Device.getDeviceToken(context);
	}
}
