/*
 * Stand-in for the app's SOAP web service (the real one cannot be had here): the reply formats
 * the app's serverInterface parsers read (DataSet XML, JSON with .NET dates, time texts), paging.
 */
package com.peltera.wqt.standin;

import com.peltera.wqt.util.MyConstant;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Replies {
	private Replies() {
	}

	/** One DataSet row: field names and values, in order. */
	static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}

	/** A .NET DataSet leaves a null column out: the named fields go where nothing was uploaded. */
	static Map<String, Object> withoutEmpty(Map<String, Object> row, String... names) {
		for (String name : names)
			if ("".equals(row.get(name)))
				row.remove(name);
		return row;
	}

	/**
	 * .NET DataSet XML, indented: a whitespace text node sits between all elements, so it reads
	 * by tag and by child position (MyXml). An empty value gives an element with no text.
	 */
	static String dataSet(List<Map<String, Object>> rows) {
		StringBuilder xml = new StringBuilder("<NewDataSet>");
		for (Map<String, Object> row : rows) {
			xml.append("\n  <Table>");
			for (Map.Entry<String, Object> field : row.entrySet()) {
				String value = field.getValue() == null ? "" : field.getValue().toString();
				xml.append("\n    <").append(field.getKey());
				if (value.length() == 0)
					xml.append(" />");
				else
					xml.append('>').append(escape(value)).append("</").append(field.getKey()).append('>');
			}
			xml.append("\n  </Table>");
		}
		return xml.append("\n</NewDataSet>").toString();
	}

	static JSONObject json(Object... namesAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2)
				object.put((String) namesAndValues[i], namesAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/*
	 * Times are in the JVM's zone, which the app shares, so every time it shows agrees. The
	 * offsets are the fixed "+0800" / "+08:00" of the real service's replies: the app reads the
	 * milliseconds and cuts the offset text off.
	 */

	/** .NET JSON date, read by Util_str.parseJsonDate. */
	static String netDate(Date date) {
		return "/Date(" + date.getTime() + "+0800)/";
	}

	static String time(Date date) {
		return format("yyyy-MM-dd HH:mm:ss", date);
	}

	/** DataSet date-time, e.g. 2024-05-01T09:30:00+08:00. */
	static String isoTime(Date date) {
		return format("yyyy-MM-dd'T'HH:mm:ss", date) + "+08:00";
	}

	/** The calendar day of a time. */
	static String day(Date date) {
		return format("yyyy-MM-dd", date);
	}

	static Date seedTime(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	/** A date the app sends (MyConstant.DATE_FORMAT text). */
	static Date appDate(String text) throws ParseException {
		DateFormat format = MyConstant.DATE_FORMAT;
		synchronized (format) {
			return format.parse(text.trim());
		}
	}

	/** The day the user picked, as "yyyy-MM-dd", to compare with day(). */
	static String appDay(String text) throws ParseException {
		DateFormat format = MyConstant.DATE_FORMAT;
		synchronized (format) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			day.setTimeZone(format.getTimeZone());
			return day.format(format.parse(text.trim()));
		}
	}

	/** Rows [index*size, index*size+size) of a list; index is the 0-based page number. */
	static <T> List<T> page(List<T> list, int index, int size) {
		int from = index * size;
		if (index < 0 || size <= 0 || from >= list.size())
			return Collections.emptyList();
		return list.subList(from, Math.min(from + size, list.size()));
	}

	/** A copy, newest first (records are kept in the order they came). */
	static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
