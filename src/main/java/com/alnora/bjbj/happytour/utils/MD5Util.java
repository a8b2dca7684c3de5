/*
 * Turns a string into its MD5 digest as lowercase hex, 32 characters long.
 */
package com.alnora.bjbj.happytour.utils;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * Hex MD5 of the string's UTF-8 bytes.
	 */
	public static String getStringMd5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
				// exactly two digits; for example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
