/*
 * Crash-log helpers: a prefix of fields joined by "__", a size check that removes an oversized log
 * file, and conversion of a throwable's stack trace to text.
 */
package com.vellevan.ewalking.util;

import android.content.Context;

import com.vellevan.ewalking.App;
import com.vellevan.ewalking.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import totem.util.Device;
import totem.util.Engine;

public class SpecialUtil {
	public static  String	SPELIT = "__";
	/**
	 * The fields, in order, are the current time, version code, the constant 1412, uid, previous
	 * login username, manufacturer and model. Each is followed by "__", so the appended error text
	 * comes after a trailing separator.
	 */
	public static String getCrashLogPrefix(Context context) {
		return TimeUtil.getNowTime() + SPELIT
		// version code
		+ Engine.getVersionCode(context) + SPELIT
		// model code
		+ 1412 + SPELIT
		// uid
		+ Constants.uid + SPELIT
		// previous login username
		+ App.getPreferenceManager().getLoginPreviousUsername("") + SPELIT
		// phone model
		+ Device.phoneManufacturer + SPELIT
		// device model
		+ Device.phoneModel + SPELIT;
	}
	
	public static void checkCrashLogSize(String path) {
		
		if (path != null) {
			File file = new File(path);
			if (file.isFile() && file.exists()) {
				//大于3M时
				if (file.length() > 1024 * 1024 * 3) {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Returns null for a null throwable; otherwise it returns the printed stack trace, decoded
	 * with the default charset.
	 */
	public static String exception(Throwable t) throws IOException {
		String s = null;
		if (t != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				t.printStackTrace(new PrintStream(baos));
			} finally {
				baos.close();
			}
			s = baos.toString();
		}
		return s;
	}
}
