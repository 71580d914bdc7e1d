/*
 * Formats the current time, or a given Date, as strings.
 */
package com.dalratro.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/** 日期时间格式 **/
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 取得当前日期时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime() {
		return getDateTime(new Date());
	}

	/**
	 * 将日期格式化为 yyyy-MM-dd HH:mm:ss，日期为null时返回null
	 */
	public static String getDateTime(Date date) {
		// A new SimpleDateFormat is made on each call, because one shared instance is not safe
		// across threads.
		return date == null ? null : new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
	}

	/**
	 * 按指定格式取得当前日期时间
	 * 
	 * @param pattern 日期格式
	 */
	public static String getDateByFormatString(String pattern) {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
