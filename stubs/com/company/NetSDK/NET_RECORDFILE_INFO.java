package com.company.NetSDK;

// Stand-in for the device SDK's record file entry (see the README).
public class NET_RECORDFILE_INFO {
	/** channel, from 0 */
	public int ch;
	/** size in bytes */
	public int size;
	public NET_TIME starttime = new NET_TIME();
	public NET_TIME endtime = new NET_TIME();
}
