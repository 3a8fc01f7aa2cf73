/*
 * Reads the system screen brightness mode and switches it to automatic. Both methods go through
 * Settings.System with the caller's content resolver, and neither touches the brightness level
 * itself.
 */
package com.vellevan.ewalking.util;

import android.content.Context;
import android.provider.Settings;

import totem.util.LogUtil;

/**
 * The system's screen brightness mode.
 */
public class BrightnessUtil {

	private static final String TAG = "BrightnessUtil";

	public static boolean isAutoBrightness(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			// A device without the setting counts as manual, so callers get a plain false instead
			// of an exception.
			return false;
		}
	}

	/**
	 * Switches the system to automatic brightness. Needs the WRITE_SETTINGS permission; without it
	 * the mode stays as it is.
	 */
	public static void startAutoBrightness(Context context) {
		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} catch (SecurityException e) {
			// The failure is only logged and not rethrown, so callers cannot tell whether the
			// switch happened.
			LogUtil.w(TAG, "no permission to change the brightness mode: " + e.getMessage());
		}
	}
}
