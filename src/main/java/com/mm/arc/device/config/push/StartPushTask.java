/*
 * Runs the start-push request for one device as a BaseTask. doTask asks the PushConfigServer
 * singleton to start push alarms with the stored IN_PushAlarm, and onPostExecute passes the
 * returned code to the listener when one was given.
 */
package com.mm.arc.device.config.push;

import android.util.Log;

import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;
import com.mm.arc.params.IN_PushAlarm;

/**
 * 开启推送 异步任务
 *
 */
public class StartPushTask extends BaseTask
{
	private IN_PushAlarm mInPushAlarm;
	private OnStartPushResultListener mListener;

	public StartPushTask(Device device, IN_PushAlarm inParam, OnStartPushResultListener listener)
	{
		this.mLoginDevice = device;
		this.mInPushAlarm = inParam;
		this.mListener = listener;
	}

	@Override
	protected void onCancelled(Integer result)
	{
		// Cancellation is only logged, so the listener gets no result on this path.
		Log.d("apptest", "cannel");
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
		{
			mListener.OnStartPushResult(result);
		}

	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params)
	{
		return (PushConfigServer.instance().startPushAlarm(loginHandle, mInPushAlarm));
	}

	/**
	 * 开启推送回调监听
	 */
	public interface OnStartPushResultListener
	{
		public void OnStartPushResult(int nResult);
	}

}
