package com.company.NetSDK;

// Stand-in for the device SDK's bypass query (QueryDevState 342) (see the README). pemLocal[i]
// is 1 when zone pnLocal[i] is bypassed, else 0.
public class NET_DEVSTATE_GET_BYPASS {
	public int nLocalCount;
	public int[] pnLocal;
	public int[] pemLocal;
}
