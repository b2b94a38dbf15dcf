package com.company.NetSDK;

import java.util.Calendar;

// Stand-in for the device SDK's time struct (see the README).
// Local time of the device's clock; months run 1 to 12.
public class NET_TIME {
	public int dwYear;
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;

	/** yyyy-MM-dd HH:mm:ss, the text ChannelListActivity parses back. */
	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond);
	}

	long toMillis() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(dwYear, dwMonth - 1, dwDay, dwHour, dwMinute, dwSecond);
		return c.getTimeInMillis();
	}

	public static NET_TIME of(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		NET_TIME t = new NET_TIME();
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
		return t;
	}
}
