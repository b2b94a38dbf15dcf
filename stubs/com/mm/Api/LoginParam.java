package com.mm.Api;

/**
 * Stand-in for the player's login parameters: how a camera reaches its device (see
 * PlayWindow, which logs in with them through the login stand-in).
 */
public class LoginParam {
	public String deviceID;
	public String deviceSequence;
	public String domain;
	public int loginType;
	public String[] p2pServer;
	public String passWord;
	public int port;
	public String user;

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceSequence(String deviceSequence) {
		this.deviceSequence = deviceSequence;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setP2pServer(String[] p2pServer) {
		this.p2pServer = p2pServer;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
