/*
 * The request goes in stuIn and the answer comes back in stuOut, both created up front.
 */
package com.company.NetSDK;

// Stand-in for the device SDK's arm/disarm request (see the README).
public class CTRL_ARM_DISARM_PARAM_EX {
	public static class In {
		/** 0 disarm, 1 arm, 2 forced arm */
		public int emState;
		public String szDevPwd;
		public int emSceneMode;
	}

	public In stuIn = new In();
	public CTRL_ARM_DISARM_PARAM_EX_OUT stuOut = new CTRL_ARM_DISARM_PARAM_EX_OUT();
}
