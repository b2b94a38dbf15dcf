/*
 * Defines column-name and type constants for a devices table alongside a mutable holder of one
 * device's connection details, credentials and channel list. clone copies another Device field by
 * field into this one. getDevicePictruePath builds the per-uid directory path under the app's
 * files directory and refuses a uid that would resolve outside the pictrue folder.
 */
package com.mm.arc.datacenter;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Device {
	public static final String TAB_NAME = "devices";
	public static final String COL_ID = "id";
	public static final String COL_DEV_NAME = "devicename";

    public static final String COL_IP = "ip";
    public static final String COL_PORT = "port";
	public static final String COL_USERNAME = "username";
	public static final String COL_PASSWORD = "password";
    public static final String COL_UDID = "uid";
	public static final String COL_DEV_TYPE = "devicetype";
    public static final String COL_PLAYBACK_TYPE = "playbackType";
    public static final String COL_PREVIEW_TYPE = "previewType";
	public static final String COL_CHN_COUNT = "channelcount";
    public static final String COL_SUBSCRIBE = "subscribe";

	public static final int TYPE_CCTV = 0;
	public static final int TYPE_DOOR = 1;
	
	public static final int DEVICE_STATE_DEFENCE = 0;
	public static final int DEVICE_STATE_UNDEFENCE = 1;

    public static final int DEV_TYPE_P2P_OVERSEAS = 0;
    public static final int DEV_TYPE_IP = 1;

    public static final int DEV_TYPE_P2P_CHINA = 4;

    private int id;
    private String ip;
    private String port;
	private String userName;
	private String passWord;
    private String uid;
	private String deviceName;
	private int channelCount;
	
	private int deviceType;
	
    private int previewType;
    private int playbackType;
    private int subscribe;
    /**
     * Has no setter and is only assigned by clone, so on a fresh Device it stays null.
     */
    private ArrayList<Channel> channelList;
	
	/**
	 * Copies all thirteen fields into this object; channelList is copied as a reference, so both
	 * Devices then share one list and a change to it shows in both.
	 */
	public void clone(Device srcDevice){
		id = srcDevice.id;
		deviceName = srcDevice.deviceName;
		ip = srcDevice.ip;
		port = srcDevice.port;
		userName = srcDevice.userName;
		passWord = srcDevice.passWord;
		uid = srcDevice.uid;
		previewType = srcDevice.previewType;
		playbackType = srcDevice.playbackType;
		channelCount = srcDevice.channelCount;
		channelList = srcDevice.channelList;
		deviceType = srcDevice.deviceType;
        subscribe = srcDevice.subscribe;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
	
	public ArrayList<Channel> getChannelList() {
		return channelList;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

    /**
     * Returns the raw int stored by setSubscribe.
     */
    public int isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int valu) {
        this.subscribe = valu;
    }
    /**
     * Only builds the path and creates no directory, unlike PushItem.getPictruePath. For uid "abc"
     * the result is <files>/pictrue/abc/; a uid such as "../x" resolves to <files>/x, fails the
     * isWithin check and throws IllegalArgumentException.
     */
    public String getDevicePictruePath(Context context) {
        // Going through getApplicationContext means any Context yields the same app files
        // directory.
        String rootPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        String basePath = rootPath+"/pictrue/";
        String tempPath = basePath + getUid()+"/";
        if (!isWithin(new File(basePath), new File(tempPath))) {
            throw new IllegalArgumentException("Invalid uid: " + getUid());
        }
        return tempPath;
    }

    /**
     * Canonical paths resolve ".." and links. Appending the separator stops a sibling such as
     * pictrue2 from matching the pictrue prefix. An IOException counts as outside, so the caller
     * throws.
     */
    private static boolean isWithin(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
	
}
