package com.company.NetSDK;

// Stand-in for the device SDK's push subscription removal request (see the README). Text fields
// are zero-ended bytes.
public class NET_MOBILE_PUSH_NOTIFY_CFG_DEL {
	public byte[] szRegisterID = new byte[256];
	public byte[] szAppID = new byte[256];
}
