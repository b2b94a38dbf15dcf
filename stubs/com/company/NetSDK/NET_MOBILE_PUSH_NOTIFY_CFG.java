package com.company.NetSDK;

// Stand-in for the device SDK's push subscription (see the README).
// Text fields are zero-ended bytes.
public class NET_MOBILE_PUSH_NOTIFY_CFG {
	public static class Subscribe {
		public int nCode;
		public int emSubCode;
		public int nChnNum;
		public int[] nIndexs = new int[64];
		public byte[] szNumber = new byte[128];
	}

	public byte[] szRegisterID = new byte[256];
	public byte[] szAppID = new byte[256];
	public int emServerType;
	public int emPushGatewayType;
	public int nPeriodOfValidity;
	public byte[] szAuthServerAddr = new byte[256];
	public int nAuthServerPort;
	public byte[] szPushServerAddr = new byte[256];
	public int nPushServerPort;
	public byte[] szDevName = new byte[128];
	public byte[] szDevID = new byte[128];
	public byte[] szSecretKey = new byte[128];
	public Subscribe[] pstuSubscribes;

	/** nSubscribes: the subscription entries to make room for */
	public NET_MOBILE_PUSH_NOTIFY_CFG(int nSubscribes) {
		pstuSubscribes = new Subscribe[nSubscribes];
		for (int i = 0; i < nSubscribes; i++) {
			pstuSubscribes[i] = new Subscribe();
		}
	}
}
