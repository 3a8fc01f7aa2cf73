/*
 * Stand-in for the "totem" utility library's Device, written for this project (not the real library).
 */
package totem.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Facts about the phone. The unique identifier and the device token are made once and kept in the app's
 * private preferences, so they are stable across calls and restarts.
 */
public class Device {

	public static String phoneManufacturer = Build.MANUFACTURER;
	public static String phoneModel = Build.MODEL;

	private static final String PREFS_NAME = "totem_device";
	private static final String KEY_UNIQUE_ID = "unique_identifier";
	private static final String KEY_DEVICE_TOKEN = "device_token";
	/** ANDROID_ID value shared by many phones of one old release, so no identifier. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	/**
	 * A stable id for this installation on this phone: 32 lower-case hex digits (the MD5 of the ANDROID_ID
	 * with the package name, or of a random UUID where the phone has no usable ANDROID_ID).
	 */
	public static synchronized String getUniqueIdentifier(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString(KEY_UNIQUE_ID, null);
		if (id != null && id.length() >= 12) {
			return id;
		}
		String source = null;
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
				source = androidId + "/" + context.getPackageName();
			}
		} catch (RuntimeException e) {
			LogUtil.w("Device", "no ANDROID_ID: " + e.getMessage());
		}
		if (source == null) {
			source = UUID.randomUUID().toString();
		}
		id = StringUtil.toMD5(source);
		prefs.edit().putString(KEY_UNIQUE_ID, id).commit();
		return id;
	}

	/**
	 * The token under which this installation receives pushes: 64 hex digits drawn once at random and kept.
	 */
	public static synchronized String getDeviceToken(Context context) {
		SharedPreferences prefs = prefs(context);
		String token = prefs.getString(KEY_DEVICE_TOKEN, null);
		if (token == null || token.length() == 0) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			token = StringUtil.toHex(bytes);
			prefs.edit().putString(KEY_DEVICE_TOKEN, token).commit();
		}
		return token;
	}

	/**
	 * True if the phone has an active network connection.
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext();
		return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
