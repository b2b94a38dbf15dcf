/*
 * Reads a device's global defence config once through DefenceConfigServer and reports the result
 * code and the OUT_GetDefenceState to the listener. The state object is created inside doTask, and
 * its CFG_COMMGLOBAL_INFO is allocated before the request because requestDefenceState parses into
 * it.
 */
package com.mm.arc.device.config.defence;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;
import com.mm.arc.params.OUT_GetDefenceState;

public class DefenceStateGetTask extends BaseTask {

	private OnDefenceStateGetListener mListener;
	private OUT_GetDefenceState mGetStateInfo;
	private int mWaitTime;

	public DefenceStateGetTask(Device device, OnDefenceStateGetListener listener, int waitTime) {
		mLoginDevice = device;
		mListener = listener;
		mWaitTime = waitTime;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			// The state object is passed even when result is nonzero, so check result before
			// reading it.
			mListener.OnDefenceStateGetResult(result, mGetStateInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {

		mGetStateInfo = new OUT_GetDefenceState();
		mGetStateInfo.mStateInfo = new CFG_COMMGLOBAL_INFO(1);
		int result = DefenceConfigServer.instance().requestDefenceState(loginHandle, mGetStateInfo, mWaitTime);
		return result;

	}

	public interface OnDefenceStateGetListener {
		public void OnDefenceStateGetResult(int result, OUT_GetDefenceState stateInfo);

	}

}
