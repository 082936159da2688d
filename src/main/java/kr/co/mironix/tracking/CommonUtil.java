/*
 * Hashes a string to lowercase hex MD5; any failure is logged as an error and gives an empty
 * string.
 */
package kr.co.mironix.tracking;

import java.security.MessageDigest;

public class CommonUtil {
	/** The lowercase hex MD5 of the string's UTF-8 bytes. */
	public static String getMD5String(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			SsenderLogger.log(SsenderLogger.ERROR, "MD5 failed: " + e);
			return "";
		}
	}
}
