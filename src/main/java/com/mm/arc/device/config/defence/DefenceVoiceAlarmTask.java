/*
 * Sends a sound-alarm control command with freshly created input and output structs and reports 0
 * or an error code to the listener.
 */
package com.mm.arc.device.config.defence;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_SOUND_ALARM;
import com.company.NetSDK.NET_OUT_SOUND_ALARM;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;

public class DefenceVoiceAlarmTask extends BaseTask {

	private OnDefenceVoiceAlarmListener mListener;
	private int mWaitTime;

	public DefenceVoiceAlarmTask(Device device, OnDefenceVoiceAlarmListener listener, int waitTime) {
		mLoginDevice = device;
		mListener = listener;
		mWaitTime = waitTime;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		NET_IN_SOUND_ALARM pInBuf = new NET_IN_SOUND_ALARM();
		NET_OUT_SOUND_ALARM pOutBuf = new NET_OUT_SOUND_ALARM();
		boolean zRet = INetSDK.ControlDeviceEx(loginHandle.handle,
				65547, pInBuf, pOutBuf, mWaitTime);
		// Only the low 16 bits of the last error are kept, so 0x80000017 becomes 0x0017 (23),
		// whereas DefenceConfigServer returns the full value.
		return zRet ? 0 : INetSDK.GetLastError() & 0xffff;

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onDefenceVoiceAlarmResult(result);
		}
	}

	public interface OnDefenceVoiceAlarmListener {
		public void onDefenceVoiceAlarmResult(int result);
	}

}
