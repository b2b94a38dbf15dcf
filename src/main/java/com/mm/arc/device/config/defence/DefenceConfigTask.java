/*
 * Arms or disarms a device after checking its current state. doTask reads the global config and
 * returns -2 when the request would change nothing (disarming while disarmed, or arming while
 * armed); otherwise it sends the prepared CTRL_ARM_DISARM_PARAM_EX. A disarm of an armed device is
 * also refused when the pressed view's tag names a different zone from the device's current scene.
 * onPostExecute chooses OnDefenceOff or OnDefenceOn from emState and passes the attachment back
 * untouched.
 */
package com.mm.arc.device.config.defence;

import android.view.View;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_OUT;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.R;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;
import com.mm.arc.params.OUT_GetDefenceState;

public class DefenceConfigTask extends BaseTask {
	
	private OnDefenceUpdateListener mListener;
	private CTRL_ARM_DISARM_PARAM_EX ctrlParam;
	private int waitTime;
	private Object attachment;
	/**
	 * Passed to OnDefenceOn for every arm request, so it stays empty when doTask returns before
	 * the change request.
	 */
	private CTRL_ARM_DISARM_PARAM_EX_OUT mFailReason;
	
	public DefenceConfigTask(Device device, CTRL_ARM_DISARM_PARAM_EX param, OnDefenceUpdateListener listener, int waitTime, Object attachment) {
		mLoginDevice = device;
		mListener = listener;
		this.attachment = attachment; 
		this.ctrlParam = param;
		this.waitTime = waitTime;
		mFailReason = new CTRL_ARM_DISARM_PARAM_EX_OUT();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null) {
			if(ctrlParam.stuIn.emState == 0) {
				mListener.OnDefenceOff(result, attachment);
			}else {
				boolean isForce = ctrlParam.stuIn.emState == 2 ? true : false;
				mListener.OnDefenceOn(result,isForce, mFailReason, attachment);
			}
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		//先获取当前设防状态
		OUT_GetDefenceState mGetStateInfo = new OUT_GetDefenceState();
		mGetStateInfo.mStateInfo = new CFG_COMMGLOBAL_INFO(1);
		int result = DefenceConfigServer.instance().requestDefenceState(loginHandle, mGetStateInfo, waitTime);
		
		//获取设防状态失败时返回错误值
		if (result !=0) {
			return result;
		}
		
		boolean mIsDefenced;	//是否正在设防
		// Armed means both the enable and scene-enable flags are set; either flag being false
		// counts as disarmed.
		if(mGetStateInfo.mStateInfo.bEnable && mGetStateInfo.mStateInfo.bSceneEnable){
			mIsDefenced = true;
		} else {
			mIsDefenced = false;
		}
		
		boolean isUndefence;		//本次请求是否为撤防
		if (ctrlParam.stuIn.emState == 0) {
			isUndefence = true;
		} else {
			isUndefence = false;
		}
		
		if (isUndefence) {
			if (!mIsDefenced){
				return -2;
			} else{
				View view = (View)attachment;
				// A null tag skips the zone check, so the disarm is sent.
				if (null != view.getTag()) {
					// Both switches reduce to one zone index. Tag mm_home_zone_attend gives 1 and
					// current scene 2 also gives 1, so that disarm goes ahead; with scene 4 (index
					// 3) it returns -2. An unlisted tag keeps its raw resource id, and an unlisted
					// scene leaves 0.
					int index = (Integer)view.getTag();
					switch (index) {
					case R.string.mm_all_zone_attend:
						index = 0;
						break;
					case R.string.mm_home_zone_attend:
						index = 1;
						break;
					case R.string.mm_immediately_zone_attend:
						index = 3;
						break;
					case R.string.mm_outside_zone_attend:
						index = 2;
						break;
					default:
						break;
					}
					int mIndex = 0;
					int mSceneState = mGetStateInfo.mStateInfo.emCurrentScene;
					switch (mSceneState) {
					case 1:
						mIndex = 2;
						break;
					case 2:
						mIndex = 1;
						break;
					case 3:
					case 6:
						mIndex = 0;
						break;
					case 4:
						mIndex = 3;
						break;
					default:
						break;
					}
					if (index != mIndex) {
						return -2;
					}
				}
			}
		}else {
			if (mIsDefenced) {
				return -2;
			}
		}

		// The output struct is wired in only now, so the change request can write to it, and the
		// same object reaches OnDefenceOn.
		ctrlParam.stuOut = mFailReason;
		result = DefenceConfigServer.instance().requestDefenceChange(loginHandle, ctrlParam,waitTime);
		return result;
	}
	
	public interface OnDefenceUpdateListener {
		public void OnDefenceOn(int result,boolean isForce, CTRL_ARM_DISARM_PARAM_EX_OUT mFailReason,Object attachment);
		public void OnDefenceOff(int result,Object attachment);
	}

}
