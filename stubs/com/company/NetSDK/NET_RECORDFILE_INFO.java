package com.company.NetSDK;

// Stand-in for the device SDK's record file entry, written from the app's calls (see STANDINS.md).
public class NET_RECORDFILE_INFO {
	/** channel, from 0 */
	public int ch;
	/** size in bytes */
	public int size;
	public NET_TIME starttime = new NET_TIME();
	public NET_TIME endtime = new NET_TIME();
}
