/*
 * Stand-in for the "totem" utility library's AESHelper, written for this project (not the real library).
 */
package totem.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 128-bit key made from the MD5 digest of the UTF-8 key string; the cipher text is
 * standard Base64 without line breaks. The server decrypts with this same class.
 */
public class AESHelper {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Encrypts {@code plain}; returns null for a null input.
	 */
	public static String encrypt(String plain, String key) {
		if (plain == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(plain.getBytes(UTF8));
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			// AES-128/ECB/PKCS5Padding is available on every Java platform.
			throw new IllegalStateException("AES encryption unavailable", e);
		}
	}

	/**
	 * Decrypts what {@link #encrypt} produced; returns null when the input is null, not Base64, or does not
	 * decrypt with this key.
	 */
	public static String decrypt(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			byte[] in = Base64.getDecoder().decode(cipherText.trim());
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			return new String(cipher.doFinal(in), UTF8);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) throws GeneralSecurityException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest((key == null ? "" : key).getBytes(UTF8));
		return new SecretKeySpec(digest, "AES");
	}
}
