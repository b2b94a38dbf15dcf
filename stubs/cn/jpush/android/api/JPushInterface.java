/*
 * In this stub the registration id is random, made on the device and kept in preferences, whereas
 * the real client gets it from the push server.
 */
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

// Stand-in for the push service's client (see the README). No
// network: nothing arrives by itself. A run or a test plays the push service by sending the
// ACTION_MESSAGE_RECEIVED broadcast with the message text under EXTRA_MESSAGE.
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFS = "push_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/** the push client counts the app's screens in use; nothing the app can see */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** An id made once per install and kept in the app's SharedPreferences. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}
}
