/*
 * Stand-in for the ShareSDK share and sign-in service's ShareSDK entry class, written for this project (not
 * the real SDK).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link Platform} per name for the life of the process, so its listener and authorized state
 * stay with the name.
 */
public class ShareSDK {

	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
	private static Context appContext;

	/**
	 * Starts the service for the app.
	 */
	public static synchronized void initSDK(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}

	/**
	 * Stops the service: listeners are dropped (their screens are going away); authorizations are kept.
	 */
	public static synchronized void stopSDK(Context context) {
		for (Platform platform : PLATFORMS.values()) {
			platform.setPlatformActionListener(null);
		}
		appContext = null;
	}

	/**
	 * The platform called {@code name}; null for a null or empty name.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		if (appContext == null && context != null) {
			initSDK(context);
		}
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			// Any non-empty name gets a platform here, while the real SDK gives null for a name it
			// has no platform for.
			platform = new Platform(appContext, name);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}
}
