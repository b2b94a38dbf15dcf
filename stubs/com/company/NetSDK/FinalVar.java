package com.company.NetSDK;

// Stand-in for the device SDK's constants (see the README).
public class FinalVar {
	/** the global arming config that GetNewDevConfig and ParseData take */
	public static final String CFG_CMD_COMMGLOBAL = "CommGlobal";
}
