package com.mm.Component.Login;

// Stand-in for the login component's listener (see the README).
public interface ILoginListener {
	/** a device was logged in anew (not a login already held) */
	boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle loginHandle, String user);

	/** a device is about to be logged out */
	void onBeforeLogout(String deviceId);
}
