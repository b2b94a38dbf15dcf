/*
 * Holds the arming state that ParseData fills in.
 */
package com.company.NetSDK;

import java.io.Serializable;

// Stand-in for the device SDK's global arming config (see the README).
// Serializable: it travels as an intent extra.
public class CFG_COMMGLOBAL_INFO implements Serializable {
	private static final long serialVersionUID = 1L;

	/** armed */
	public boolean bEnable;
	/** arming by scene */
	public boolean bSceneEnable;
	/** the scene last armed: the emSceneMode of the arming request */
	public int emCurrentScene;

	/** nSceneCount: the scene entries the caller asks room for; the stand-in keeps only the current one. */
	public CFG_COMMGLOBAL_INFO(int nSceneCount) {
	}
}
