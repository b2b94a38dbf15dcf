package com.company.NetSDK;

// Stand-in for the device SDK's zone-in-alarm entry (see the README).
public class NET_ACTIVATEDDEFENCEAREA_INFO {
	/** zone, from 0 */
	public int nChannel;
}
