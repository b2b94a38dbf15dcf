/*
 * Lazily created singleton that gives the push registration id, read from the push client on every
 * call, and the fixed app key. PushConfigModule puts both into a subscription.
 */
package com.mm.arc.device.config.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * This app's identity with the push service: the registration id the push client was given and
 * the app's key.
 */
public class PushHelper
{
	/**
	 * The key the push service issued for this app. It is a constant because getJPushAppKey has
	 * no context to read the manifest with.
	 */
	private static final String JPUSH_APP_KEY = "arc-push-app-key";

	private static PushHelper pushHelper;

	public static PushHelper instance()
	{
		if (pushHelper == null)
		{
			pushHelper = new PushHelper();
		}
		return pushHelper;
	}

	public String getJPushRegisterID(Context context)
	{
		// Read anew on each call, so a subscription built later gets whatever id the client holds
		// at that time.
		return JPushInterface.getRegistrationID(context);
	}

	public String getJPushAppKey()
	{
		return JPUSH_APP_KEY;
	}
}
