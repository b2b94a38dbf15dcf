package com.company.NetSDK;

// Stand-in for the device SDK's zones in alarm (QueryDevState 343) (see the README).
public class NET_ACTIVATEDDEFENCEAREA {
	/** room the caller gives */
	public int nAlarmInCount;
	public NET_ACTIVATEDDEFENCEAREA_INFO[] pstuAlarmInDefenceAreaInfo;
	/** entries filled */
	public int nRetAlarmInCount;
}
