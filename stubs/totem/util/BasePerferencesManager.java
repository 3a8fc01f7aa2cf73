/*
 * Stand-in for the "totem" utility library's BasePerferencesManager, written for this project (not the real
 * library). The misspelt name is the one the app's code uses.
 */
package totem.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file, for subclasses that define the keys.
 */
public class BasePerferencesManager {

	private final SharedPreferences preferences;

	/**
	 * Opens the app's default file of this kind, named "&lt;package&gt;_totem_prefs".
	 */
	public BasePerferencesManager(Context context) {
		this(context, context.getPackageName() + "_totem_prefs");
	}

	/**
	 * Opens (or creates) the private preferences file {@code prefsName}.
	 */
	public BasePerferencesManager(Context context, String prefsName) {
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	protected SharedPreferences getPreferences() {
		return preferences;
	}

	protected void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	protected boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	protected void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	protected String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	protected void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	protected int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	protected void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	protected long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	protected void saveFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	protected float getFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}
}
