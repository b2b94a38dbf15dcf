package com.company.NetSDK;

// Stand-in for the device SDK's alarm input states (QueryDevState 339: open zones), written from the
// app's calls (see STANDINS.md).
public class NET_CLIENT_ALARM_CHANNELS_STATE {
	public int emType;
	public int nAlarmInCount;
	public boolean[] pbAlarmInState;
}
