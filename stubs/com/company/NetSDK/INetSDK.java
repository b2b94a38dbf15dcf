/*
 * Imitates the device SDK in memory. Login maps a new handle to the SimDevice for an address, and
 * every later call looks that handle up, locks the device while reading or changing it, and
 * records success or an error code per thread for GetLastError. Login and download handles come
 * from one counter starting at 1000, so they never collide.
 */
package com.company.NetSDK;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

// Stand-in for the device SDK (see the README): no network, each call
// works on a SimDevice in memory. A failed call returns false (or 0) and sets GetLastError() for the
// calling thread. Login, GetChannelCount and Logout are this stand-in's own entry for the login
// component stand-in (com.mm.Component.Login.LoginManager).
public class INetSDK {
	/** codes ErrorHelper knows */
	static final int ERR_PASSWORD = -2147483548;
	static final int ERR_USER = -2147483547;
	static final int ERR_CONNECT = -2147483540;
	static final int ERR_NO_RECORD = -2147483624;
	/** the device refused the request (the stand-in's own code) */
	static final int ERR_REFUSED = -2147483647;

	private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();
	private static final AtomicLong nextHandle = new AtomicLong(1000);
	private static final Map<Long, SimDevice> logins = new ConcurrentHashMap<Long, SimDevice>();
	private static final Set<Long> downloads = Collections.synchronizedSet(new HashSet<Long>());

	public static int GetLastError() {
		Integer err = lastError.get();
		return err == null ? 0 : err;
	}

	private static boolean fail(int err) {
		lastError.set(err);
		return false;
	}

	private static boolean ok() {
		lastError.set(0);
		return true;
	}

	/** the device of a login handle; null (and the error set) for an unknown handle */
	private static SimDevice device(long lLoginID) {
		SimDevice dev = logins.get(lLoginID);
		if (dev == null) {
			fail(ERR_CONNECT);
		}
		return dev;
	}

	/** Logs in to the device at an address (IP/domain or P2P serial number): a handle, or 0. */
	public static long Login(String address, String user, String password) {
		if (address == null || address.length() == 0) {
			fail(ERR_CONNECT);
			return 0;
		}
		SimDevice dev = SimDevice.get(address);
		if (!dev.user.equals(user)) {
			fail(ERR_USER);
			return 0;
		}
		if (!dev.password.equals(password)) {
			fail(ERR_PASSWORD);
			return 0;
		}
		long handle = nextHandle.getAndIncrement();
		logins.put(handle, dev);
		ok();
		return handle;
	}

	/** video channels of a logged-in device, or -1 */
	public static int GetChannelCount(long lLoginID) {
		SimDevice dev = device(lLoginID);
		return dev == null ? -1 : dev.channels;
	}

	public static boolean Logout(long lLoginID) {
		return logins.remove(lLoginID) != null ? ok() : fail(ERR_CONNECT);
	}

	/** 265 arms or disarms (CTRL_ARM_DISARM_PARAM_EX), 409 sets off the silent alarm */
	public static boolean ControlDevice(long lLoginID, int type, Object param, int waittime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		synchronized (dev) {
			if (type == 265) {
				return arm(dev, (CTRL_ARM_DISARM_PARAM_EX) param);
			}
			if (type == 409) {
				dev.silentAlarms++;
				return ok();
			}
		}
		return fail(ERR_REFUSED);
	}

	private static boolean arm(SimDevice dev, CTRL_ARM_DISARM_PARAM_EX param) {
		param.stuOut.dwSourceNum = 0;
		param.stuOut.dwLinkNum = 0;
		if (!dev.password.equals(param.stuIn.szDevPwd)) {
			return fail(ERR_PASSWORD);
		}
		switch (param.stuIn.emState) {
		case 0:
			dev.armed = false;
			return ok();
		case 1:
			int[] open = dev.openUnbypassed();
			if (open.length > 0) {
				param.stuOut.nSource = open;
				param.stuOut.dwSourceNum = open.length;
				return fail(ERR_REFUSED);
			}
			// no zone open: arm as case 2 does
		case 2:
			dev.armed = true;
			dev.scene = param.stuIn.emSceneMode;
			return ok();
		default:
			return fail(ERR_REFUSED);
		}
	}

	/** 65547 sounds the alarm */
	public static boolean ControlDeviceEx(long lLoginID, int type, Object pInBuf, Object pOutBuf, int waittime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		if (type != 65547) {
			return fail(ERR_REFUSED);
		}
		synchronized (dev) {
			dev.soundAlarms++;
		}
		return ok();
	}

	/** Writes the arming state as zero-ended "key=value" lines, which ParseData reads. */
	public static boolean GetNewDevConfig(long lLoginID, String strCommand, int nChannelID, char[] szOutBuffer, int dwOutBufferSize, Integer error, int waittime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		if (!FinalVar.CFG_CMD_COMMGLOBAL.equals(strCommand)) {
			return fail(ERR_REFUSED);
		}
		String text;
		synchronized (dev) {
			// SceneEnable always mirrors Enable here, since this stub keeps only one armed flag.
			text = "Enable=" + dev.armed + "\nSceneEnable=" + dev.armed + "\nCurrentScene=" + dev.scene + "\n";
		}
		if (text.length() >= Math.min(dwOutBufferSize, szOutBuffer.length)) {
			return fail(ERR_REFUSED);
		}
		text.getChars(0, text.length(), szOutBuffer, 0);
		szOutBuffer[text.length()] = 0;
		return ok();
	}

	public static boolean ParseData(String strCommand, char[] szInBuffer, Object pOutBuffer, Object reserved) {
		if (!FinalVar.CFG_CMD_COMMGLOBAL.equals(strCommand) || !(pOutBuffer instanceof CFG_COMMGLOBAL_INFO)) {
			return fail(ERR_REFUSED);
		}
		CFG_COMMGLOBAL_INFO info = (CFG_COMMGLOBAL_INFO) pOutBuffer;
		int end = 0;
		while (end < szInBuffer.length && szInBuffer[end] != 0) {
			end++;
		}
		int read = 0;
		for (String line : new String(szInBuffer, 0, end).split("\n")) {
			String[] kv = line.split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			read++;
			if (kv[0].equals("Enable")) {
				info.bEnable = Boolean.parseBoolean(kv[1]);
			} else if (kv[0].equals("SceneEnable")) {
				info.bSceneEnable = Boolean.parseBoolean(kv[1]);
			} else if (kv[0].equals("CurrentScene")) {
				info.emCurrentScene = Integer.parseInt(kv[1]);
			}
		}
		return read > 0 ? ok() : fail(ERR_REFUSED);
	}

	/**
	 * 80 alarm input counts (NET_ALARM_CHANNEL_COUNT), 342 bypassed zones (NET_DEVSTATE_GET_BYPASS),
	 * 343 zones in alarm (NET_ACTIVATEDDEFENCEAREA), 339 open zones (NET_CLIENT_ALARM_CHANNELS_STATE).
	 */
	public static boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		synchronized (dev) {
			switch (nType) {
			case 80:
				NET_ALARM_CHANNEL_COUNT count = (NET_ALARM_CHANNEL_COUNT) pBuf;
				count.nLocalAlarmIn = dev.alarmIn;
				// This stub always reports 0 remote alarm inputs.
				count.nRemoteAlarmIn = 0;
				return ok();
			case 342:
				NET_DEVSTATE_GET_BYPASS bypass = (NET_DEVSTATE_GET_BYPASS) pBuf;
				for (int i = 0; i < bypass.nLocalCount; i++) {
					bypass.pemLocal[i] = dev.bypassZones.contains(bypass.pnLocal[i]) ? 1 : 0;
				}
				return ok();
			case 343:
				NET_ACTIVATEDDEFENCEAREA active = (NET_ACTIVATEDDEFENCEAREA) pBuf;
				int n = 0;
				if (dev.armed) {
					for (int zone : dev.openUnbypassed()) {
						if (n >= active.nAlarmInCount || active.pstuAlarmInDefenceAreaInfo[n] == null) {
							break;
						}
						active.pstuAlarmInDefenceAreaInfo[n++].nChannel = zone;
					}
				}
				active.nRetAlarmInCount = n;
				return ok();
			case 339:
				NET_CLIENT_ALARM_CHANNELS_STATE state = (NET_CLIENT_ALARM_CHANNELS_STATE) pBuf;
				for (int i = 0; i < state.nAlarmInCount && i < state.pbAlarmInState.length; i++) {
					state.pbAlarmInState[i] = dev.openZones.contains(i);
				}
				return ok();
			default:
				return fail(ERR_REFUSED);
			}
		}
	}

	/** Stores a push subscription under its register id and app id, with the DevID the device names itself by in its pushes. */
	public static boolean SetMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG pstuCfg, Integer error, Integer restart, int waittime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		synchronized (dev) {
			dev.pushSubscriptions.put(text(pstuCfg.szRegisterID) + "/" + text(pstuCfg.szAppID), text(pstuCfg.szDevID) + "/" + text(pstuCfg.szDevName));
		}
		return ok();
	}

	/** Removes a push subscription; fails when there is none. */
	public static boolean DelMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG_DEL pstuIn, NET_OUT_DELETECFG pstuOut, int waittime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		synchronized (dev) {
			if (dev.pushSubscriptions.remove(text(pstuIn.szRegisterID) + "/" + text(pstuIn.szAppID)) == null) {
				return fail(ERR_REFUSED);
			}
		}
		return ok();
	}

	private static String text(byte[] bytes) {
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end);
	}

	/**
	 * Record files (nRecordFileType 0) or pictures (9) of a channel in [tmStart, tmEnd] into the
	 * caller's entries, as many as the array holds or the caller has filled with objects. The count
	 * is written into nFileCount in place, so that must be an Integer of the caller's own
	 * (new Integer(0)). No entries: false, GetLastError() -2147483624.
	 */
	public static boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid, NET_RECORDFILE_INFO[] stFileInfo, Integer nFileCount, int waittime, boolean bTime) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return false;
		}
		List<NET_RECORDFILE_INFO> found;
		synchronized (dev) {
			found = dev.records(nChannelId, nRecordFileType, tmStart.toMillis(), tmEnd.toMillis());
		}
		int n = 0;
		for (NET_RECORDFILE_INFO info : found) {
			if (n >= stFileInfo.length || stFileInfo[n] == null) {
				break;
			}
			// This stub copies only the channel, size and start and end times; any other fields of
			// the caller's entries keep their old values.
			stFileInfo[n].ch = info.ch;
			stFileInfo[n].size = info.size;
			stFileInfo[n].starttime = info.starttime;
			stFileInfo[n].endtime = info.endtime;
			n++;
		}
		setInteger(nFileCount, n);
		return n > 0 ? ok() : fail(ERR_NO_RECORD);
	}

	/** Writes an int into an Integer in place, as the device SDK's native code does. */
	private static void setInteger(Integer box, int value) {
		if (box == Integer.valueOf(box.intValue())) {
			// a shared boxed value: writing it would change that number for the whole process
			throw new IllegalArgumentException("out-parameter must be the caller's own Integer (new Integer(0))");
		}
		try {
			Field field = Integer.class.getDeclaredField("value");
			field.setAccessible(true);
			field.setInt(box, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("needs --add-opens java.base/java.lang=ALL-UNNAMED", e);
		}
	}

	/**
	 * Writes a small JPEG for a record to sSavedFileName, then reports progress to
	 * cbDownLoadPos from another thread, ending with -1. A download handle, or 0.
	 */
	public static long DownloadByRecordFile(long lLoginID, NET_RECORDFILE_INFO info, String sSavedFileName, final CB_fDownLoadPosCallBack cbDownLoadPos) {
		SimDevice dev = device(lLoginID);
		if (dev == null) {
			return 0;
		}
		if (info.ch < 0 || info.ch >= dev.channels) {
			fail(ERR_NO_RECORD);
			return 0;
		}
		File file = new File(sSavedFileName);
		try {
			// This stub writes a generated picture rather than a recorded file, so the saved file
			// is a JPEG whatever the record type.
			if (!ImageIO.write(picture(info), "jpg", file)) {
				fail(ERR_REFUSED);
				return 0;
			}
		} catch (IOException e) {
			fail(ERR_REFUSED);
			return 0;
		}
		final long handle = nextHandle.getAndIncrement();
		final int total = (int) file.length();
		downloads.add(handle);
		new Thread("netsdk-download-" + handle) {
			@Override
			public void run() {
				// Progress comes in three fixed steps, 100 ms apart: half the file size, the full
				// size, then -1. A StopDownload between steps silences the rest, and this stub
				// never reports a failure (-2).
				for (int done : new int[] { total / 2, total, -1 }) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					if (!downloads.contains(handle)) {
						return;
					}
					cbDownLoadPos.invoke(handle, total, done);
				}
			}
		}.start();
		ok();
		return handle;
	}

	/** a plain picture: a colour per channel, and a bar as long as the record's second in its minute */
	private static BufferedImage picture(NET_RECORDFILE_INFO info) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int colour = 0x305080 + (info.ch * 0x302010 & 0x7f7f7f);
		int bar = 160 * (info.starttime.dwSecond + 1) / 60;
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				image.setRGB(x, y, y >= 100 && x < bar ? 0xffffff : colour);
			}
		}
		return image;
	}

	public static boolean StopDownload(long lFileHandle) {
		return downloads.remove(lFileHandle) ? ok() : fail(ERR_REFUSED);
	}
}
