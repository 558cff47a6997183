/*
 * Stand-in for the platform's date helpers.
 */
package ths.jdp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String convertDate2String(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
