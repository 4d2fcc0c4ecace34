/*
 * String helpers for server date texts and mobile-number input checks.
 */
package com.peltera.wqt.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util_str {
	private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/**
	 * .NET 的 JSON 日期 "/Date(毫秒+0800)/" 转为 "yyyy-MM-dd HH:mm"，不匹配时原样返回
	 */
	public static String parseJsonDate(String jsonDate) {
		if (jsonDate == null)
			return null;
		Matcher matcher = JSON_DATE.matcher(jsonDate);
		if (!matcher.find())
			return jsonDate;
		// Only the millisecond count is used; the offset group is ignored and the time is
		// formatted in the device's time zone, e.g. "/Date(0+0800)/" gives 1970-01-01 08:00 on a
		// device at UTC+8.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
				.parseLong(matcher.group(1))));
	}

	// 手机号码：11位，以1开头
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1\\d{10}");
	}
}
