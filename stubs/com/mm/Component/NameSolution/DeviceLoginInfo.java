package com.mm.Component.NameSolution;

// Stand-in for the login component's device login details (see the README).
public class DeviceLoginInfo {
	public String deviceID;
	/** 2 by domain and port, 0 by deviceSequence through the P2P servers */
	public int LoginDeviceType;
	public String deviceSequence;
	public String domain;
	public int port;
	public String user;
	public String passWord;
	/** P2P servers in the order to try */
	public String[] p2pServer;

	public String getDeviceID() {
		return deviceID;
	}

	public int getLoginDeviceType() {
		return LoginDeviceType;
	}

	public String getDeviceSequence() {
		return deviceSequence;
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassWord() {
		return passWord;
	}

	public String[] getP2pServer() {
		return p2pServer;
	}
}
