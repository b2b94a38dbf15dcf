/*
 * Broadcast receiver that picks out the push client's custom-message broadcasts and forwards their
 * text.
 */
package com.mm.arc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom messages and hands their text to AlarmNotification, which
 * saves and shows the alarms among them.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other action that reaches this receiver is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			return;
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		// A message broadcast that carries no text is dropped.
		if (message != null)
			AlarmNotification.getInstance().onRecieveAlarmMsg(context, message);
	}
}
