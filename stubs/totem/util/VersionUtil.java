/*
 * Stand-in for the "totem" utility library's VersionUtil, written for this project (not the real library).
 */
package totem.util;

public class VersionUtil {

	/**
	 * True if {@code serverVersion} is higher than {@code currentVersion}. Versions are compared part by part
	 * on their dot-separated numbers ("1.10" > "1.9", "1.2" == "1.2.0"); the digits of each part are read up to
	 * its first non-digit. A missing server version is never newer; a missing current version is older than any
	 * server version.
	 */
	public static boolean isNewVersion(String serverVersion, String currentVersion) {
		if (serverVersion == null || serverVersion.trim().length() == 0) {
			return false;
		}
		if (currentVersion == null || currentVersion.trim().length() == 0) {
			return true;
		}
		String[] server = serverVersion.trim().split("\\.");
		String[] current = currentVersion.trim().split("\\.");
		int n = Math.max(server.length, current.length);
		for (int i = 0; i < n; i++) {
			long s = i < server.length ? partValue(server[i]) : 0;
			long c = i < current.length ? partValue(current[i]) : 0;
			if (s != c) {
				return s > c;
			}
		}
		return false;
	}

	private static long partValue(String part) {
		String p = part.trim();
		if (p.startsWith("v") || p.startsWith("V")) {
			p = p.substring(1);
		}
		long value = 0;
		for (int i = 0; i < p.length() && i < 18; i++) {
			char ch = p.charAt(i);
			if (ch < '0' || ch > '9') {
				break;
			}
			value = value * 10 + (ch - '0');
		}
		return value;
	}
}
