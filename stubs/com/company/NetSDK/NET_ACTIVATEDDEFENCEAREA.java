package com.company.NetSDK;

// Stand-in for the device SDK's zones in alarm (QueryDevState 343), written from the app's calls
// (see STANDINS.md).
public class NET_ACTIVATEDDEFENCEAREA {
	/** room the caller gives */
	public int nAlarmInCount;
	public NET_ACTIVATEDDEFENCEAREA_INFO[] pstuAlarmInDefenceAreaInfo;
	/** entries filled */
	public int nRetAlarmInCount;
}
