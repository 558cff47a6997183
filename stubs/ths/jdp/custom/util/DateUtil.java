/*
 * Stand-in for the platform's custom date helpers.
 */
package ths.jdp.custom.util;

import java.util.Date;

import ths.jdp.util.DateUtils;

public class DateUtil {
	public static String date2String(Date date, String pattern) {
		return DateUtils.convertDate2String(date, pattern);
	}

	public static String getCurrentDateAsString() {
		return date2String(new Date(), "yyyyMMdd");
	}

	public static String getCurrentDateTimeAsString() {
		return date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
}
