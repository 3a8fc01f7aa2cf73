/*
 * Stand-in for the "totem" utility library's LogUtil, written for this project (not the real library).
 */
package totem.util;

import android.util.Log;

/**
 * Logging through android.util.Log. {@code dd}/{@code ww} are the developer-trace variants (debug and warn
 * level); they and {@code d} can be switched off with {@link #setDebug(boolean)}. Where android.util.Log is not
 * backed by a platform (a plain JVM), the line goes to System.err instead, so that logging never fails.
 */
public class LogUtil {

	private static final String DEFAULT_TAG = "ewalking";

	private static volatile boolean debug = true;

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	/**
	 * @param tag a String tag, or any object whose simple class name is used as the tag
	 */
	public static void d(Object tag, String msg) {
		if (debug) {
			print(Log.DEBUG, tagOf(tag), msg);
		}
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		print(Log.INFO, tagOf(tag), msg);
	}

	public static void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void w(String tag, String msg) {
		print(Log.WARN, tagOf(tag), msg);
	}

	public static void dd(String tag, String msg) {
		if (debug) {
			print(Log.DEBUG, tagOf(tag), msg);
		}
	}

	public static void ww(String tag, String msg) {
		if (debug) {
			print(Log.WARN, tagOf(tag), msg);
		}
	}

	private static String tagOf(Object tag) {
		if (tag == null) {
			return DEFAULT_TAG;
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		return tag.getClass().getSimpleName();
	}

	private static void print(int priority, String tag, String msg) {
		String text = msg == null ? "null" : msg;
		try {
			Log.println(priority, tag, text);
		} catch (Throwable notOnAndroid) {
			// UnsatisfiedLinkError or a "Stub!" RuntimeException off the platform.
			System.err.println(levelName(priority) + "/" + tag + ": " + text);
		}
	}

	private static String levelName(int priority) {
		switch (priority) {
		case Log.DEBUG:
			return "D";
		case Log.INFO:
			return "I";
		case Log.WARN:
			return "W";
		default:
			return String.valueOf(priority);
		}
	}
}
