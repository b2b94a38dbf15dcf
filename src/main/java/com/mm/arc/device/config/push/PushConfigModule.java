/*
 * Lazily created singleton that builds push subscription parameters and launches the tasks that
 * start or stop pushes on a device. A caller first builds an IN_PushAlarm with
 * getJPushPushAlarmParam and may fill in more fields. It then passes that object to
 * startPushAlarm, and the task's listener receives the result.
 */
package com.mm.arc.device.config.push;

import android.content.Context;
import android.os.AsyncTask;

import com.mm.arc.datacenter.Device;
import com.mm.arc.params.IN_PushAlarm;
import com.mm.arc.params.IN_PushAlarmStop;

/**
 * Entry point that builds the push subscription of a device and starts the task that sends it.
 */
public class PushConfigModule
{
	private static PushConfigModule pushConfigModule;

	public static PushConfigModule instance()
	{
		if (pushConfigModule == null)
		{
			pushConfigModule = new PushConfigModule();
		}
		return pushConfigModule;
	}

	/**
	 * The subscription of this phone to device's alarms: the device's uid (the DevID the device
	 * names itself by in its pushes), its name, the push client's registration id and the app key.
	 * The developer account is empty, as this app has none, but not null: the request copies it.
	 */
	public IN_PushAlarm getJPushPushAlarmParam(Context context, Device device)
	{
		// Fields not set here, such as server addresses, ports, period of validity and the push
		// list, keep IN_PushAlarm's initial values unless the caller sets them.
		IN_PushAlarm param = new IN_PushAlarm();
		param.strDevID = device.getUid();
		param.strDevName = device.getDeviceName();
		param.strRegisterId = PushHelper.instance().getJPushRegisterID(context);
		param.strAppID = PushHelper.instance().getJPushAppKey();
		param.strDeveloperEmail = "";
		param.strDeveloperPassword = "";
		return param;
	}

	public void startPushAlarm(Device device, IN_PushAlarm inParam, StartPushTask.OnStartPushResultListener listener)
	{
		StartPushTask task = new StartPushTask(device, inParam, listener);
		// Both tasks run on the thread pool, so a start or stop does not wait behind other
		// AsyncTasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void stopPushAlarm(Device device, IN_PushAlarmStop inParam, StopPushTask.OnStopPushResultListener listener)
	{
		StopPushTask task = new StopPushTask(device, inParam, listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
