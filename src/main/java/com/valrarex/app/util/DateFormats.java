package com.valrarex.app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化可复用类
 *
 */
public class DateFormats {
	/**
	 * 将时间转换成标准格式 EEE, dd MMM yyyy HH:mm:ss zzz
	 * @param date 时间
	 * @return formatted String
	 */
	public static String formatRfc(Date date) {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe;
		// Locale.US keeps day and month names in English.
		DateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		return fmt.format(date);
	}
	
	/**
	 * 将时间转换成2013-03-03 20:20:30格式
	 * @param date 时间
	 * @return formatted String
	 */
	public static String formatDateTime(Date date) {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return fmt.format(date);
	}
	
	/**
	 * 将时间转换成2013-3-03格式 
	 * @param date 时间
	 * @return formatted String
	 */
	public static String formatDate(Date date) {
		// Month is not zero-padded but day is, e.g. 2013-3-03.
		DateFormat fmt = new SimpleDateFormat("yyyy-M-dd", Locale.US);
		return fmt.format(date);
	}
}
