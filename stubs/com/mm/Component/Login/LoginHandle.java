package com.mm.Component.Login;

// Stand-in for the login component's login handle (see the README).
// A failed login has handle 0 and the device's error in errorCode.
public class LoginHandle {
	/** the device SDK's login handle, 0 when the login failed */
	public long handle;
	public int errorCode;
	/** video channels of the device */
	public int channelNumber;
	public String deviceId;
}
