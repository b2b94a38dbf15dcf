package com.mm.Component.NameSolution;

import java.util.ArrayList;
import java.util.List;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;

// Stand-in for the login component's name solution (see the README).
// It logs in through LoginManager: LoginDeviceType 2 by domain and port, 0 by deviceSequence. The P2P
// servers cannot be reached here, so a P2P login needs one of its servers added by AddP2PInfo and
// then takes the serial number as the device's address.
public class INameSolution {
	/** ErrorHelper's connect-failed code */
	private static final int ERR_CONNECT = -2147483540;

	private static INameSolution mInstance;

	private final List<String> mP2PServers = new ArrayList<String>();

	public static synchronized INameSolution instance() {
		if (mInstance == null) {
			mInstance = new INameSolution();
		}
		return mInstance;
	}

	public synchronized void AddP2PInfo(String server, String password, String url, int port) {
		mP2PServers.add(server);
	}

	/** For a P2P login, the name of the server used is written zero-ended into p2pServer. */
	public LoginHandle GetDeviceHandle(DeviceLoginInfo deviceLoginInfo, char[] p2pServer) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.deviceId = deviceLoginInfo.deviceID;
		loginInfo.port = deviceLoginInfo.port;
		loginInfo.user = deviceLoginInfo.user;
		loginInfo.passWord = deviceLoginInfo.passWord;
		if (deviceLoginInfo.LoginDeviceType == 2) {
			loginInfo.address = deviceLoginInfo.domain;
		} else if (deviceLoginInfo.LoginDeviceType == 0 && deviceLoginInfo.p2pServer != null) {
			for (String server : deviceLoginInfo.p2pServer) {
				if (knows(server) && server.length() < p2pServer.length) {
					server.getChars(0, server.length(), p2pServer, 0);
					p2pServer[server.length()] = 0;
					loginInfo.address = deviceLoginInfo.deviceSequence;
					break;
				}
			}
		}
		if (loginInfo.address == null) {
			LoginHandle failed = new LoginHandle();
			failed.deviceId = loginInfo.deviceId;
			failed.errorCode = ERR_CONNECT;
			return failed;
		}
		return LoginManager.instance().login(loginInfo);
	}

	private synchronized boolean knows(String server) {
		return mP2PServers.contains(server);
	}
}
