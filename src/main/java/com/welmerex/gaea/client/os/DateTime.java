package com.welmerex.gaea.client.os;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A point in time in whole seconds since 1970, local time zone. Text is read as numbers in the
 * order year, month, day, hour, minute, second, e.g. "2013-05-20 08:30:00" or "2013/5/20";
 * text without a year gives second 0.
 */
public class DateTime {

	private long millis_;

	public DateTime() {
		millis_ = System.currentTimeMillis();
	}

	public int getSeconds() {
		return (int) (millis_ / 1000);
	}

	public static DateTime parseDateTime(String text) {
		return parse(text, false);
	}

	/** The end (23:59:59) of the day the text names. */
	public static DateTime parseDateContineDay(String text) {
		return parse(text, true);
	}

	private static DateTime parse(String text, boolean endOfDay) {
		DateTime t = new DateTime();
		int[] v = { 0, 1, 1, 0, 0, 0 };
		int n = 0;
		if (text != null) {
			Matcher m = Pattern.compile("\\d+").matcher(text);
			while (n < v.length && m.find()) {
				v[n++] = Integer.parseInt(m.group());
			}
		}
		if (n == 0) {
			t.millis_ = 0;
			return t;
		}
		if (endOfDay) {
			v[3] = 23;
			v[4] = 59;
			v[5] = 59;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
		t.millis_ = c.getTimeInMillis();
		return t;
	}
}
