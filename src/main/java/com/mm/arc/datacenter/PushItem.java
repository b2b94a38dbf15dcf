/*
 * Represents one alarm push message: the device uid and address it came from, its channel, an
 * alarm type string, a millisecond timestamp and a read flag. parseAlarmMsg turns a JSON payload
 * into an unsaved item, and getTime converts its date text. The display helpers resolve the title
 * through AlarmTypeManager and the device name through DeviceManager. getPictruePath creates and
 * returns a per-uid, per-time picture directory under the app's files directory.
 */
package com.mm.arc.datacenter;

import android.content.Context;
import android.text.format.DateFormat;

import com.mm.arc.R;
import com.mm.arc.alarmlist.AlarmTypeManager;
import com.mm.arc.db.DeviceManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushItem {
	public static final String TAB_NAME = "pushs";
	public static final String COL_ID = "id";
	public static final String COL_CHANNEL_ID = "channelId";
	public static final String COL_TYPE = "type";
	public static final String COL_UID = "uid";
	public static final String COL_DEVICE_IP = "ip";
	public static final String COL_Time = "time";
	public static final String COL_Read = "read";

	private int id;
	private int channelId;
	private String type;
	private String uid;
	private String deviceIp;
	/**
	 * Milliseconds since the epoch, as produced by getTime(String) and read back by getFormatTime.
	 */
	private long time;
	/**
	 * Read flag: 0 is unread and 1 is read, the values that PushData counts and sets.
	 */
	private int nRead;

	public PushItem() {
	}

	/**
	 * Leaves id at 0 for an item not yet given one; the second constructor sets it.
	 */
	public PushItem(int channelId, String deviceIp, String uid,
					String type,int pushType, long time,int nRead) {
		this.channelId = channelId;
		this.deviceIp = deviceIp;
		this.uid = uid;
		this.type = type;
		this.time = time;
		this.nRead = nRead;
	}

	public PushItem(int id, int channelNum, String deviceIp, String uid,
					String type, int pushType,long time,int nRead) {
		this.id = id;
		this.channelId = channelNum;
		this.deviceIp = deviceIp;
		this.uid = uid;
		this.type = type;
		this.time = time;
		this.nRead = nRead;
	}

	public String getItemTitle(Context context){
		// Maps the type string to a string resource id through AlarmTypeManager and loads that
		// text.
		return context.getResources().getString(AlarmTypeManager.getInstance().getTypeResource(type));
	}
	public String getItemContent(Context context){
		Device dv = DeviceManager.instance().getDeviceByUID(uid);
		// Channels are shown one-based: channelId 0 yields the device name, a space, the region
		// label and 1, while a negative channelId yields the device name alone.
		if(getChannelId() >= 0){
			return dv.getDeviceName()+" "+context.getResources().getString(R.string.mm_event_region_name) +(channelId+1);
		}else{
			return dv.getDeviceName();
		}
	}
	public String getFormatTime(){
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "PushItem [id=" + id + ", channelId=" + channelId
				+ ", deviceId=" + deviceIp + ", type=" + type + ", uid=" + uid
				+ ", period=" + time + "]";
	}


	public int getRead() {
		return nRead;
	}

	public void setRead(int nRead) {
		this.nRead = nRead;
	}

	/**
	 * Parses in the default time zone, with Locale.US so the device locale cannot change parsing.
	 * A date in another pattern throws ParseException to the caller.
	 */
	public static long getTime(String strDate) throws ParseException {
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		date = format.parse(strDate);
		return date.getTime();
	}
	
	public String getPictruePath(Context context){
		String rootPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		String tempPath = rootPath+"/pictrue/";
		String userPath = tempPath + getUid()+"/";
		// Checked before any directory is made, so a uid such as "../x" resolves outside pictrue
		// and throws without touching the disk.
		if(!isWithin(new File(tempPath), new File(userPath))){
			throw new IllegalArgumentException("Invalid uid: " + getUid());
		}
		tempPath = userPath + getTime()+"/";
		// File.mkdir creates one level only, so pictrue, then the uid folder, then the time folder
		// are made in that order; for uid "abc" and time 5000 the result is
		// <files>/pictrue/abc/5000/.
		File tempFile = new File(rootPath+"/pictrue/");
		if(tempFile.exists() == false){
			tempFile.mkdir();
		}
		File userFile = new File(userPath);
		if(userFile.exists() == false){
			userFile.mkdir();
		}
		File dirFile = new File(tempPath);
		if(dirFile.exists() == false){
			dirFile.mkdir();
		}
		return tempPath;
	}

	private static boolean isWithin(File baseDir, File target){
		try {
			// Adding the separator keeps a sibling folder that shares the prefix, such as
			// pictrue2, from passing; an IOException counts as outside.
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Expects {"data":{"msg":"ip::uid::channel::type::yyyy-MM-dd HH:mm:ss"}}. Only a JSONException
	 * or a date in another pattern yields null. Fewer than five fields, a non-numeric channel or a
	 * non-object value throw uncaught exceptions. The result has id 0 and is unread.
	 */
	public static PushItem parseAlarmMsg(String strMsg){
		PushItem pushItem = null;
		try {
			JSONTokener jsonParser = new JSONTokener(strMsg);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			JSONObject data = (JSONObject) jsonObject.get("data");
			String msgInfo = data.getString("msg");
			// For a msg of "a::b::3::c::<time>", the fields become ip "a", uid "b", channel 3 and
			// type "c"; any fields after the fifth are ignored.
			String[] msgList = msgInfo.split("::");
			pushItem = new PushItem();
			pushItem.setDeviceIp(msgList[0]);
			pushItem.setUid(msgList[1]);
			pushItem.setChannelId(Integer.valueOf(msgList[2]));
			pushItem.setType(msgList[3]);
			pushItem.setTime(getTime(msgList[4]));
			pushItem.setRead(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
			pushItem = null;
		}
		return pushItem;
	}
}
