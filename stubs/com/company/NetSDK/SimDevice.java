package com.company.NetSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

// Stand-in: the simulated device behind INetSDK (see the README). One per address (an IP/domain or
// a P2P serial number), made in memory on its first login from the system properties netsdk.user,
// netsdk.password, netsdk.channels, netsdk.alarmIn, netsdk.openZones and netsdk.bypassZones.
// Callers lock the device while they read or change its state.
class SimDevice {
	/** every channel records all the time, in files this long */
	static final long RECORD_FILE_MS = 60 * 60 * 1000L;
	/** and takes a snapshot picture this often */
	static final long PICTURE_MS = 5 * 1000L;

	private static final Map<String, SimDevice> devices = new HashMap<String, SimDevice>();

	final String user = System.getProperty("netsdk.user", "admin");
	final String password = System.getProperty("netsdk.password", "admin");
	final int channels = Integer.parseInt(System.getProperty("netsdk.channels", "4"));
	final int alarmIn = Integer.parseInt(System.getProperty("netsdk.alarmIn", "8"));
	final TreeSet<Integer> openZones = zones(System.getProperty("netsdk.openZones", ""));
	final TreeSet<Integer> bypassZones = zones(System.getProperty("netsdk.bypassZones", ""));

	boolean armed;
	/** emSceneMode of the last arming */
	int scene;
	int soundAlarms;
	int silentAlarms;
	/** push subscriptions: "register id/app id" to "DevID/device name"; the device names itself by that DevID in its pushes */
	final Map<String, String> pushSubscriptions = new HashMap<String, String>();

	static synchronized SimDevice get(String address) {
		SimDevice dev = devices.get(address);
		if (dev == null) {
			dev = new SimDevice();
			devices.put(address, dev);
		}
		return dev;
	}

	private TreeSet<Integer> zones(String text) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (String s : text.split(",")) {
			if (s.trim().length() > 0 && Integer.parseInt(s.trim()) < alarmIn) {
				set.add(Integer.parseInt(s.trim()));
			}
		}
		return set;
	}

	/** open zones that are not bypassed: they stop arming, and are in alarm while armed */
	int[] openUnbypassed() {
		List<Integer> list = new ArrayList<Integer>();
		for (int zone : openZones) {
			if (!bypassZones.contains(zone)) {
				list.add(zone);
			}
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * Record files (type 0) that overlap [from, to], or pictures (type 9) taken in it, of one
	 * channel, in time order. Files start on the local hour; nothing lies after now.
	 */
	List<NET_RECORDFILE_INFO> records(int ch, int type, long from, long to) {
		List<NET_RECORDFILE_INFO> list = new ArrayList<NET_RECORDFILE_INFO>();
		long now = System.currentTimeMillis();
		if (ch < 0 || ch >= channels || (type != 0 && type != 9)) {
			return list;
		}
		long step = type == 0 ? RECORD_FILE_MS : PICTURE_MS;
		long local = from + TimeZone.getDefault().getOffset(from);
		long start = from - Math.floorMod(local, step);
		if (type == 9 && start < from) {
			start += step;
		}
		for (long s = start; s <= to && s < now; s += step) {
			long e = type == 0 ? Math.min(s + step, now) : s;
			NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
			info.ch = ch;
			info.starttime = NET_TIME.of(s);
			info.endtime = NET_TIME.of(e);
			// about 16 KB a second of video; a picture's size is known once it is made
			info.size = type == 0 ? (int) ((e - s) / 1000) * 16 * 1024 : 0;
			list.add(info);
		}
		return list;
	}
}
