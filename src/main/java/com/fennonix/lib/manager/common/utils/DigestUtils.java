/*
 * Hashes a string's default-charset bytes with MessageDigest and writes each digest byte as two
 * characters from HEX_DIGITS, high half first; any exception is printed and null returned.
 */
package com.fennonix.lib.manager.common.utils;

import java.security.MessageDigest;

public class DigestUtils {
	static char[] HEX_DIGITS = new char[] {};
	

	public static String hexDigest(String sourceStr) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			digest.update(sourceStr.getBytes());

			byte[] shaHash = digest.digest();

			int n = shaHash.length;

			char[] sb = new char[n * 2];
			int k = 0;
			for (int i = 0; i < n; i++) {
				byte b = shaHash[i];
				sb[k++] = HEX_DIGITS[b >>> 4 & 0xF];
				sb[k++] = HEX_DIGITS[b & 0xF];
			}
			result = new String(sb);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
}
