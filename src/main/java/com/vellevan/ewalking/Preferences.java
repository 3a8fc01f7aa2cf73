/*
 * Keeps app-wide settings in a single store, opened once by getPreferences over
 * BasePerferencesManager under the name in NAME. Values are read and written by key as boolean,
 * int, long or string. The getters only pass through to the base class, and each put method hands
 * over to the matching save method, so callers use one object for both directions.
 */
package com.vellevan.ewalking;

import android.content.Context;

import totem.util.BasePerferencesManager;

/**
 * App-wide settings by key (step counter switch, keep-light switch, device type, last use time of
 * a band ...). Separate from PreferencesManager, which keeps the session values.
 */
public class Preferences extends BasePerferencesManager {

	private static final String NAME = "ewalking_preferences";

	private static Preferences instance = null;

	private Preferences(Context context) {
		super(context, NAME);
	}

	/**
	 * Synchronized, so two threads calling at once cannot create two instances.
	 */
	public static synchronized Preferences getPreferences(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to a screen;
			// whichever context comes first only serves to reach it.
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return super.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		saveBoolean(key, value);
	}

	@Override
	public int getInt(String key, int defValue) {
		return super.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		saveInt(key, value);
	}

	@Override
	public long getLong(String key, long defValue) {
		return super.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		saveLong(key, value);
	}

	@Override
	public String getString(String key, String defValue) {
		return super.getString(key, defValue);
	}

	public void putString(String key, String value) {
		saveString(key, value);
	}
}
