/*
 * Runs the stop-push request for one device as a BaseTask. doTask hands the stored
 * IN_PushAlarmStop to the PushConfigServer singleton, and onPostExecute reports the returned code
 * to the listener.
 */
package com.mm.arc.device.config.push;

import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;
import com.mm.arc.params.IN_PushAlarmStop;

/**
 * 停止推送 异步任务
 *
 */
public class StopPushTask extends BaseTask
{
	//停止推送结构体
	private IN_PushAlarmStop mInStopPushAlarm;
	
	//监听
	private OnStopPushResultListener mListener;

	public StopPushTask(Device device, IN_PushAlarmStop inParam, OnStopPushResultListener listener)
	{
		this.mLoginDevice = device;
		this.mInStopPushAlarm = inParam;
		this.mListener = listener;
	}


	@Override
	protected void onPostExecute(Integer result)
	{
		// A null listener simply drops the result.
		if (mListener != null)
		{
			mListener.OnStopPushResult(result);
		}

	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params)
	{
		return (PushConfigServer.instance().stopPushAlarm(loginHandle, mInStopPushAlarm));
	}

	/**
	 * 停止推送回调监听
	 */
	public interface OnStopPushResultListener
	{
		public void OnStopPushResult(int nResult);
	}
}
