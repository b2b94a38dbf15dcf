package com.mm.arc.device.config.defence;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;

/**
 * Sends a control command with no input struct and the caller's wait time. The result is 0 or the
 * SDK's last error.
 */
public class DefenceNoVoiceAlarmTask extends BaseTask {
	private OnDefenceNoVoiceAlarmListener mListener;
	private int mWaitTime;

	public DefenceNoVoiceAlarmTask(Device device,OnDefenceNoVoiceAlarmListener listener, int waitTime) {
		mLoginDevice = device;
		mListener = listener;
		mWaitTime = waitTime;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		boolean zRet = INetSDK.ControlDevice(loginHandle.handle, 409, null, mWaitTime);
		return zRet ? 0 : INetSDK.GetLastError();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null) {
			mListener.onDefenceNoVoiceAlarmListenerResult(result);
		}
	}
	
	public interface OnDefenceNoVoiceAlarmListener{
		public void onDefenceNoVoiceAlarmListenerResult(int result);
	}

}
