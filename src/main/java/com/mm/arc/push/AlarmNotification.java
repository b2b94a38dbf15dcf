/*
 * Turns an incoming alarm push message into a stored record and a system notification.
 * onRecieveAlarmMsg parses the message into a PushItem and drops unsupported or unwanted alarm
 * types. It then opens the device database if it is closed, looks up the device, builds a
 * localized title, saves the item and posts the notification. It closes the database again only if
 * it opened it. A process-wide counter gives each posted notification its own id.
 */
package com.mm.arc.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mm.arc.R;
import com.mm.arc.alarmlist.AlarmTypeManager;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.IPushDataInfo;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.home.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlarmNotification {
    private AlarmNotification() {}
    private static AlarmNotification g_AlarmNotification;
    /**
     * Incremented before each notification, so the first one gets 101; it is both the notification
     * id and the PendingIntent request code, so each alarm gets its own notification instead of
     * replacing the last one.
     */
    static int g_notificationNumber = 100; //notification 序列号
    
    public static synchronized AlarmNotification getInstance() {
        if (g_AlarmNotification == null) {
            g_AlarmNotification = new AlarmNotification();
        }
        return g_AlarmNotification;
    }
    
	/**
	 * Reads the top-level object's data.msg string and splits it on ::, so a msg of a::b gives {a,
	 * b}; returns null if the JSON cannot be parsed or lacks these keys.
	 */
	public String[] getAlarmMsg(String strContent){
		try {
				JSONTokener jsonParser = new JSONTokener(strContent) ;
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue() ;
				JSONObject jsonData = (JSONObject)jsonObject.get("data");
				String msg = jsonData.getString("msg");
				String[] strReturn = msg.split("::");
				return strReturn;
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void saveMsgItem(Context context, PushItem pushItem) {
		IPushDataInfo pushDataInterface = DataEntry.instance().getPushIntgerface();
		pushDataInterface.insertPushItem(context, pushItem);
	}

	/**
	 * Returns null when no device has this UID. The type's resource id is used only after that
	 * check, so it must be a valid string resource; onRecieveAlarmMsg makes sure of this by
	 * rejecting types whose resource is -1.
	 */
	public String getAlarmMsgTitle(Context context, String strUID, String strType){
		String strResult = null;
		Device device = DeviceManager.instance().getDeviceByUID(strUID);
		int nIndex = AlarmTypeManager.getInstance().getTypeResource(strType);
		if(device == null){
			return strResult;
		}
		String strTypeDesc = context.getResources().getString(nIndex);
		strResult = context.getResources().getString(R.string.mm_device) + "："+ device.getDeviceName() + "  " + context.getResources().getString(R.string.mm_generate_alarm) +":"+ strTypeDesc; 
		return strResult;
	}

	public void onRecieveAlarmMsg(Context context, String strMsgContent) {

		PushItem pushItem = PushItem.parseAlarmMsg(strMsgContent);
		if (pushItem == null
				|| AlarmTypeManager.getInstance().getTypeResource(pushItem.getType()) == -1) {
			if (pushItem == null)
				Log.d("apperror", "alarm msg content is not support");
			else
				Log.d("apperror", "alarm msg protocal is unsupport : " + strMsgContent);
			return;
		}

		if (AlarmTypeManager.getInstance().isInterestedEvent(pushItem.getType()) == false) {
			Log.d("Event", "Get not interested event:" + pushItem.getType());
			return;
		}

		Log.d("Event", "***interested event***" + pushItem.getType());

		// Records whether the database was already open, so that only a call that opened it here
		// closes it afterwards.
		boolean bInit = DeviceDBHelper.instance().isInit();
		if (bInit == false) {
			DeviceDBHelper.instance().init(context);
			DeviceDBHelper.instance().open();
		}

		Device device = DeviceManager.instance().getDeviceByUID(pushItem.getUid());
		if (device == null) {
			if (bInit == false) {
				DeviceDBHelper.instance().unInit();
			}
			return;
		}

		String strNotifyMsgFormat = getAlarmMsgTitle(context,
				pushItem.getUid(), pushItem.getType());
		if (strNotifyMsgFormat == null) {
			Log.d("apperror", "device is not exist");
			return;
		}

		saveMsgItem(context, pushItem);
		notifyAlarm(context, strNotifyMsgFormat, strMsgContent,
				pushItem.getId());

		if (bInit == false) {
			DeviceDBHelper.instance().unInit();
		}
	}
	
	public void notifyAlarm(Context context, String strMsg, String strMsgContent, int msgId){
		++g_notificationNumber;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This Notification object only carries the timestamp and the default sound and vibration
		// into the builder below; the builder's result replaces it.
		Notification notification = new Notification(R.drawable.ic_launcher,strMsg,System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_VIBRATE| Notification.DEFAULT_SOUND;
		
		Intent intent = new Intent(context,SplashActivity.class);
		intent.putExtra("type", new String( strMsgContent.getBytes()) );
		Log.d( "xxx", "receive content: " + strMsgContent );
		intent.putExtra("id", msgId );
		intent.putExtra("action", "view_event");
		// NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP drops any
		// activities above an existing splash screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The unique request code keeps each alarm's PendingIntent separate, so UPDATE_CURRENT
		// does not overwrite another alarm's extras; IMMUTABLE is required on newer Android
		// versions.
		PendingIntent pintent = PendingIntent.getActivity(context, g_notificationNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= 26) { // Android 8+ shows only a notification of a channel
			// Creating a channel that already exists keeps the user's settings for it, so doing
			// this for every alarm does no harm.
			nm.createNotificationChannel(new NotificationChannel("alarm", context.getResources().getString(R.string.mm_noticelist_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("alarm");
		}
		notification = builder.setSmallIcon(R.drawable.ic_launcher).setTicker(strMsg)
				.setWhen(notification.when).setDefaults(notification.defaults).setAutoCancel(true).setContentIntent(pintent)
				.setContentTitle(context.getResources().getString(R.string.mm_app_name)).setContentText(strMsg).build();
		nm.notify(g_notificationNumber, notification);
	}
}
