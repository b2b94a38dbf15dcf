package com.company.NetSDK;

// Stand-in for the device SDK's alarm input states (QueryDevState 339: open zones) (see the
// README).
public class NET_CLIENT_ALARM_CHANNELS_STATE {
	public int emType;
	public int nAlarmInCount;
	public boolean[] pbAlarmInState;
}
