/*
 * Converts a millisecond instant into the SDK's NET_TIME fields, read through a Calendar in the
 * default time zone.
 */
package com.mm.mobile.common;

import java.util.Calendar;

import com.company.NetSDK.NET_TIME;

public class TimeUtils {

	/**
	 * The local time at ms (milliseconds since 1970) as a NET_TIME, months 1 to 12.
	 */
	public static NET_TIME String2NetTime(long ms) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		NET_TIME time = new NET_TIME();
		time.dwYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so a June instant reads 5 and is stored as 6.
		time.dwMonth = calendar.get(Calendar.MONTH) + 1;
		time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
		time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = calendar.get(Calendar.MINUTE);
		time.dwSecond = calendar.get(Calendar.SECOND);
		return time;
	}
}
