package com.mm.Component.Login;

// Stand-in for the login component's login request, written from the app's calls (see STANDINS.md).
public class LoginInfo {
	/** the app's device id */
	public String deviceId;
	/** IP/domain, or P2P serial number */
	public String address;
	public int port;
	public String user;
	public String passWord;
}
