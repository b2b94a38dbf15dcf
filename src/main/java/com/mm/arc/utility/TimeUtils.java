/*
 * Converts between the SDK's NET_TIME and Java Calendar and Date values, all through toCalendar,
 * in the device's default time zone.
 */
package com.mm.arc.utility;

import java.util.Calendar;
import java.util.Date;

import com.company.NetSDK.NET_TIME;

/**
 * NET_TIME conversions. A NET_TIME is local time with months 1 to 12.
 */
public class TimeUtils {

	public static NET_TIME toNetTime(int year, int month, int day, int hour, int minute, int second) {
		NET_TIME time = new NET_TIME();
		time.dwYear = year;
		time.dwMonth = month;
		time.dwDay = day;
		time.dwHour = hour;
		time.dwMinute = minute;
		time.dwSecond = second;
		return time;
	}

	/**
	 * The calendar at ms with amount added to field (a Calendar field).
	 */
	public static Calendar addDateCalendar(long ms, int field, int amount) {
		// Example: field Calendar.DAY_OF_MONTH with amount -1 gives the same time one day earlier,
		// with month or year rolling over as needed.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		calendar.add(field, amount);
		return calendar;
	}

	public static Date NetTimeToData(NET_TIME time) {
		return toCalendar(time).getTime();
	}

	/**
	 * The start (00:00:00) of time's day: the time bar's start date.
	 */
	public static Date NetTimeToDataEX(NET_TIME time) {
		Calendar calendar = toCalendar(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Seconds since 1970-01-01 00:00:00 UTC.
	 */
	public static long NetTimeToSecode(NET_TIME time) {
		return toCalendar(time).getTimeInMillis() / 1000;
	}

	private static Calendar toCalendar(NET_TIME time) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes every field first, so milliseconds are 0 and every result is a whole
		// second.
		calendar.clear();
		// Month 1 becomes Calendar month 0, January. Calendar is lenient by default, so an
		// out-of-range field such as hour 24 rolls into the next day.
		calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay,
				time.dwHour, time.dwMinute, time.dwSecond);
		return calendar;
	}
}
