/*
 * Collects a per-area state array for a device. It asks DefenceConfigServer for the area count,
 * then runs one array through the bypass query, the activated query and, only when the device is
 * not armed, the alarm-state query; each query marks entries in place. A later stage overwrites an
 * earlier mark for the same area. Any failed stage ends with -2 and a null array for the listener.
 */
package com.mm.arc.device.config.defence;

import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;

public class DefenceAreaStateGetTask extends BaseTask{

	private OnDefenceAreaStateGetListener mListener;
	private int[] mAreaState;
	private int mWaitTime = 0;
	private boolean mIsDefenced;

	public DefenceAreaStateGetTask(Device device, OnDefenceAreaStateGetListener listener, int waitTime, boolean isDefenced) {
		mLoginDevice = device;
		mListener = listener;
		mWaitTime = waitTime;
		mIsDefenced = isDefenced;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnDefenceAreaStateGetResult(result, mAreaState);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		Integer iRet = 0;
		int defenceAreaCount = DefenceConfigServer.instance().requestAreaCount(loginHandle, mWaitTime);
		if (defenceAreaCount == -1) {
			iRet = -2;
		} else {
			// The array starts as all zeros. For example, with 3 areas, a bypass on area 0, area 1
			// activated and area 2 alarming, the result is [1, 2, 3].
			mAreaState = new int[defenceAreaCount];
			mAreaState = DefenceConfigServer.instance().requestDefenceAreaByPass(defenceAreaCount, loginHandle, mAreaState, mWaitTime);
			if (mAreaState == null) {
				iRet = -2;
			} else {
				mAreaState = DefenceConfigServer.instance().requestActivatedDefenceArea(defenceAreaCount, loginHandle, mAreaState, mWaitTime);
				if (mAreaState == null) {
					iRet = -2;
				} else if (mIsDefenced){
					// 已设防时不查询报警状态
				} else {
					mAreaState = DefenceConfigServer.instance().requestAlarmState(defenceAreaCount, loginHandle, mAreaState, mWaitTime);
					if (mAreaState == null) {
						iRet = -2;
					}
				}
			}
		}
		return iRet;
	}

	public interface OnDefenceAreaStateGetListener {
		public void OnDefenceAreaStateGetResult(int result, int[] areaState);
	}

}
