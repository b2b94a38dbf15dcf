/*
 * Each count gives how many entries of its array are filled.
 */
package com.company.NetSDK;

// Stand-in for the device SDK's arm/disarm answer (see the README).
// When arming is refused, the zones (from 0) that stopped it.
public class CTRL_ARM_DISARM_PARAM_EX_OUT {
	public int dwSourceNum;
	public int[] nSource = new int[0];
	public int dwLinkNum;
	public int[] nLink = new int[0];
}
