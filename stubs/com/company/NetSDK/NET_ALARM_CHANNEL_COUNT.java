package com.company.NetSDK;

// Stand-in for the device SDK's alarm input counts (QueryDevState 80) (see the README).
public class NET_ALARM_CHANNEL_COUNT {
	public int nLocalAlarmIn;
	public int nRemoteAlarmIn;
}
