/*
 * Stand-in for the "totem" utility library's StringUtil, written for this project (not the real library).
 */
package totem.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of {@code text}, as 32 lower-case hex digits; null for a null input.
	 */
	public static String toMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return toHex(md5.digest(text.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 unavailable", e);
		}
	}

	static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * True if the text holds at least one CJK unified ideograph (U+4E00..U+9FA5).
	 */
	public static boolean hasChineseCharacter(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (isChinese(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Display length of the text: each Chinese character counts 2, every other character 1.
	 */
	public static int digitsLengthFromString(String text) {
		if (text == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += isChinese(text.charAt(i)) ? 2 : 1;
		}
		return length;
	}

	private static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}
}
