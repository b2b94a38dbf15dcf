/*
 * Static UI helpers. They cover a guard that restarts the app from the splash when the device
 * database is not set up, and click binding to methods named by string through reflection. The
 * rest are pixel and screen-size lookups, the name character check and the test for alarms that
 * carry media.
 */
package com.mm.arc.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mm.arc.alarmlist.AlarmTypeManager;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.home.SplashActivity;

public class UIUtility {

	/**
	 * A view and the name of the public method(View) of the target that its click calls.
	 */
	public static class VCL {
		public View view;
		public String method;

		public VCL(View view, String method) {
			this.view = view;
			this.method = method;
		}
	}

	/**
	 * Returns whether the device database is set up. When it is not (the process was killed and
	 * restarted in a later screen), any activity but the splash is finished and the app starts
	 * again from the splash, which sets it up. The splash itself goes on with its own setup.
	 */
	public static boolean checkInit(Activity activity) {
		if (DeviceDBHelper.instance().isInit())
			return true;
		if (!(activity instanceof SplashActivity)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			// CLEAR_TASK together with NEW_TASK empties the task's back stack, so the splash
			// becomes its only activity and the stale screens cannot be returned to.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
		return false;
	}

	/**
	 * A click on view calls target's public method(View) with the clicked view. A missing method
	 * throws here, when binding.
	 */
	public static void setClickListener(View view, final Object target, String method) {
		final Method handler;
		try {
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// type is exactly View.
			handler = target.getClass().getMethod(method, View.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(target.getClass().getName() + " has no public " + method + "(View)", e);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The listener keeps target and the Method looked up at binding time, so no
					// click repeats the lookup.
					handler.invoke(target, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					// The handler's own exception is unwrapped from InvocationTargetException and
					// rethrown inside a RuntimeException.
					throw new RuntimeException(e.getCause());
				}
			}
		});
	}

	/**
	 * The same for the view with the given id inside root.
	 */
	public static void setClickListener(View root, int id, Object target, String method) {
		setClickListener(root.findViewById(id), target, method);
	}

	public static void setClickListener(Object target, VCL... vcls) {
		// Binds each pair in turn; a missing method throws and leaves the later pairs unbound.
		for (VCL vcl : vcls)
			setClickListener(vcl.view, target, vcl.method);
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
		// gives 5.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The check of a device name and a user name: true when every character is a letter or a
	 * digit (of any script) or one of space, '_', '-', '.' and '@'.
	 */
	public static boolean stringFilter(String str) {
		// An empty string passes, since it has no character to reject.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isLetterOrDigit(c) && " _-.@".indexOf(c) < 0)
				return false;
		}
		return true;
	}

	/**
	 * True for the alarms that come with pictures and a video clip: the video events of a channel
	 * (those AlarmTypeManager shows with their channel).
	 */
	public static boolean isMediaMSG(PushItem item) {
		// The decision rests only on the display type AlarmTypeManager gives the item's type.
		return AlarmTypeManager.getInstance().getDisplayTypeByType(item.getType())
				== AlarmTypeManager.DISPLAY_TYPE_NAME_AND_CHANNEL;
	}
}
