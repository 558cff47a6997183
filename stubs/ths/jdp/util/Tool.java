/*
 * Stand-in for the platform's general helpers.
 */
package ths.jdp.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Tool {
	/** Null, blank and the text "null" (what String.valueOf gives for null) all count as null. */
	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
	}

	public static boolean isInt(String value) {
		return value != null && value.matches("-?\\d+");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 32 lower-case hex digits of the MD5 of the UTF-8 text. */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getCurrentDetailTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
