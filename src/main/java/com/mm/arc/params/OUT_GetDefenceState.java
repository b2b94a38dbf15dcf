/*
 * Holds one global configuration structure as the output of a defence-state request.
 */
package com.mm.arc.params;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;

public class OUT_GetDefenceState{
			public CFG_COMMGLOBAL_INFO mStateInfo;
 }
