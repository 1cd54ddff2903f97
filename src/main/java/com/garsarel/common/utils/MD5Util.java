/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the middle part of the hex digest.
 */
package com.garsarel.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Util {

	/**
	 * 16位MD5：32位小写十六进制摘要的中间16位
	 */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes sign-extending, and %02x pads, so every
				// byte gives two characters and the full string has 32.
				sb.append(String.format("%02x", b & 0xff));
			}
			// Characters 8 to 23, that is digest bytes 4 to 11.
			return sb.toString().substring(8, 24);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Java platforms must provide both MD5 and UTF-8, so this is not expected; the checked
			// exceptions are wrapped as unchecked.
			throw new RuntimeException(e);
		}
	}
}
