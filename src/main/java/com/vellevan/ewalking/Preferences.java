package com.vellevan.ewalking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings by key (step counter switch, keep-light switch, device type, last use time of
 * a band ...). Separate from PreferencesManager, which keeps the session values.
 */
public class Preferences {

	private static final String NAME = "ewalking_preferences";

	private static Preferences instance = null;

	private SharedPreferences sharedPreferences;

	private Preferences(Context context) {
		sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getPreferences(Context context) {
		if (instance == null) {
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}
}
