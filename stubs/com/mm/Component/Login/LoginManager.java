package com.mm.Component.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.company.NetSDK.INetSDK;

// Stand-in for the login component's login manager (see the README),
// over the device SDK stand-in. It keeps one login per device id while it is held: each login of a
// held device hands back the same handle and holds it once more; release lets go once, and the
// device is logged out when nothing holds it. logout ends it at once.
public class LoginManager {
	private static LoginManager mInstance;

	private final List<ILoginListener> mListeners = new ArrayList<ILoginListener>();
	private final Map<String, LoginHandle> mHandles = new HashMap<String, LoginHandle>();
	private final Map<String, Integer> mHolds = new HashMap<String, Integer>();

	public static synchronized LoginManager instance() {
		if (mInstance == null) {
			mInstance = new LoginManager();
		}
		return mInstance;
	}

	public synchronized void attachListener(ILoginListener listener) {
		mListeners.add(listener);
	}

	/** Logs in, or hands back the login held for loginInfo.deviceId. */
	public LoginHandle login(LoginInfo loginInfo) {
		LoginHandle loginHandle = new LoginHandle();
		loginHandle.deviceId = loginInfo.deviceId;
		List<ILoginListener> listeners;
		synchronized (this) {
			LoginHandle held = mHandles.get(loginInfo.deviceId);
			if (held != null) {
				mHolds.put(loginInfo.deviceId, mHolds.get(loginInfo.deviceId) + 1);
				return held;
			}
			loginHandle.handle = INetSDK.Login(loginInfo.address, loginInfo.user, loginInfo.passWord);
			if (loginHandle.handle == 0) {
				loginHandle.errorCode = INetSDK.GetLastError();
				return loginHandle;
			}
			loginHandle.channelNumber = INetSDK.GetChannelCount(loginHandle.handle);
			mHandles.put(loginInfo.deviceId, loginHandle);
			mHolds.put(loginInfo.deviceId, 1);
			listeners = new ArrayList<ILoginListener>(mListeners);
		}
		for (ILoginListener listener : listeners) {
			listener.onDeviceRealLogin(loginInfo, loginHandle, loginInfo.user);
		}
		return loginHandle;
	}

	public synchronized void release(String deviceId) {
		Integer holds = mHolds.get(deviceId);
		if (holds == null) {
			return;
		}
		if (holds > 1) {
			mHolds.put(deviceId, holds - 1);
		} else {
			INetSDK.Logout(mHandles.remove(deviceId).handle);
			mHolds.remove(deviceId);
		}
	}

	public void logout(String deviceId) {
		List<ILoginListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<ILoginListener>(mListeners);
		}
		for (ILoginListener listener : listeners) {
			listener.onBeforeLogout(deviceId);
		}
		synchronized (this) {
			LoginHandle held = mHandles.remove(deviceId);
			mHolds.remove(deviceId);
			if (held != null) {
				INetSDK.Logout(held.handle);
			}
		}
	}
}
