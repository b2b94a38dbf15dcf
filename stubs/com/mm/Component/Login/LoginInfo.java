package com.mm.Component.Login;

// Stand-in for the login component's login request (see the README).
public class LoginInfo {
	/** the app's device id */
	public String deviceId;
	/** IP/domain, or P2P serial number */
	public String address;
	public int port;
	public String user;
	public String passWord;
}
