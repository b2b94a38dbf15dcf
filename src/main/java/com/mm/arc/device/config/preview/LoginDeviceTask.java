/*
 * Wraps a device login in a background task whose only work is BaseTask's login, and reports the
 * outcome with the caller's type to the listener when it completes.
 */
package com.mm.arc.device.config.preview;

import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;

/**
 * Logs in to the device (BaseTask does it through ArcLoginModule) and reports 0, or the login's
 * error code, together with the type it was given.
 */
public class LoginDeviceTask extends BaseTask {

	private OnLoginDeviceListener mListener;
	private int mType;

	/**
	 * waitTime is the caller's request timeout; the login takes its own.
	 */
	public LoginDeviceTask(Device device, OnLoginDeviceListener listener, int waitTime, int type) {
		mLoginDevice = device;
		mListener = listener;
		mType = type;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			// mType goes back unchanged, so one listener can tell apart the requests it started.
			mListener.onLoginDeviceResult(result, mType);
		}
	}

	/**
	 * Runs only after a successful login, so there is nothing left to do.
	 */
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return 0;
	}

	public interface OnLoginDeviceListener {
		public void onLoginDeviceResult(int result, int type);
	}
}
