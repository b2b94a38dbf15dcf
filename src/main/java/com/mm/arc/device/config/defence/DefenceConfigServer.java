/*
 * Wraps blocking INetSDK calls for the defence feature behind one lazily created shared instance.
 * requestDefenceChange and requestDefenceState return 0 or the SDK's last error, while
 * requestAreaCount returns -1 on failure. The three area queries take the same areaState array,
 * mark entries with BYPASS, ALARM or OPEN in place and return it, or return null on failure.
 * DefenceAreaStateGetTask chains them as bypass, then activated, then alarm.
 */
package com.mm.arc.device.config.defence;

import android.annotation.SuppressLint;

import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ACTIVATEDDEFENCEAREA;
import com.company.NetSDK.NET_ACTIVATEDDEFENCEAREA_INFO;
import com.company.NetSDK.NET_ALARM_CHANNEL_COUNT;
import com.company.NetSDK.NET_CLIENT_ALARM_CHANNELS_STATE;
import com.company.NetSDK.NET_DEVSTATE_GET_BYPASS;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.params.OUT_GetDefenceState;

public class DefenceConfigServer {

    private static DefenceConfigServer defenceConfigServer;
    /**
     * Markers written into areaState. CLOSE matches the 0 a fresh int array holds, meaning an area
     * no query marked.
     */
    private final static int BYPASS = 1;
    private final static int ALARM = 2;
    private final static int OPEN = 3;
    private final static int CLOSE=0;

	
	public DefenceConfigServer() {
	}

	public static DefenceConfigServer instance() {
		if ( defenceConfigServer == null ) {
			defenceConfigServer = new DefenceConfigServer();
		}
		return defenceConfigServer;
	}

	public int requestDefenceChange(LoginHandle loginHandle, CTRL_ARM_DISARM_PARAM_EX param, int waitTime) { 
		boolean ret = INetSDK.ControlDevice(loginHandle.handle, 265, param, waitTime);
		return ret ? 0 : INetSDK.GetLastError();
	}

	@SuppressLint("UseValueOf")
	public int requestDefenceState(LoginHandle loginHandle, OUT_GetDefenceState param, int waitTime) {
		Integer error = new Integer(0);
		final int BUFFER_LEN = 12040;
		char[] buffer = new char[BUFFER_LEN];
		// Fetches the global config as text into a fixed 12040-char buffer, then ParseData decodes
		// it into param.mStateInfo, so the caller must allocate mStateInfo first.
		boolean ret = INetSDK.GetNewDevConfig(loginHandle.handle, FinalVar.CFG_CMD_COMMGLOBAL, -1, buffer, BUFFER_LEN, error, waitTime);
		if ( !ret ) {
			return INetSDK.GetLastError();
		} 
		ret = INetSDK.ParseData(FinalVar.CFG_CMD_COMMGLOBAL, buffer, param.mStateInfo, null);
		return ret ? 0 : INetSDK.GetLastError();
	}
	
	public int requestAreaCount(LoginHandle loginHandle,int mWaitTime) {
		NET_ALARM_CHANNEL_COUNT ccAlarm = new NET_ALARM_CHANNEL_COUNT();
		boolean zRet = INetSDK.QueryDevState(loginHandle.handle, 80, ccAlarm,mWaitTime);
		if(!zRet) {
			return -1;
		}else {
			// The area count is local plus remote alarm inputs; for example, 8 local and 4 remote
			// gives 12, and callers size areaState from it.
			int count = ccAlarm.nLocalAlarmIn + ccAlarm.nRemoteAlarmIn;
			return count;}
		
	}
	public int[] requestAlarmState(int channelCount, LoginHandle loginHandle, int [] areaState,int mWaitTime){
		NET_CLIENT_ALARM_CHANNELS_STATE stChnState = new NET_CLIENT_ALARM_CHANNELS_STATE();
		stChnState.emType = 1;
		stChnState.nAlarmInCount = channelCount;
		// The output array is sized to channelCount. Only true entries change areaState, so a
		// false entry leaves any earlier BYPASS or ALARM mark in place.
		stChnState.pbAlarmInState = new boolean[channelCount];
		boolean zRet = INetSDK.QueryDevState(loginHandle.handle, 339, stChnState, mWaitTime);
		if(!zRet) {
			return null;
		}else {
			for(int i = 0; i < channelCount; i++) {
				if(stChnState.pbAlarmInState[i]) {
					areaState[i] = OPEN;
				}
			}
			return areaState;
		}
		
	}
	
	public int[] requestActivatedDefenceArea(int channelCount, LoginHandle loginHandle, int[] areaState,int mWaitTime){
		NET_ACTIVATEDDEFENCEAREA stuActiveDefence = new NET_ACTIVATEDDEFENCEAREA();
		stuActiveDefence.nAlarmInCount = channelCount;
		// Each info slot is allocated before the query so there are objects to fill; only the
		// first nRetAlarmInCount entries are read back.
		stuActiveDefence.pstuAlarmInDefenceAreaInfo = new NET_ACTIVATEDDEFENCEAREA_INFO[stuActiveDefence.nAlarmInCount];

		for(int i = 0; i < stuActiveDefence.nAlarmInCount; i++){
			stuActiveDefence.pstuAlarmInDefenceAreaInfo[i] = new NET_ACTIVATEDDEFENCEAREA_INFO();
		}
		try{
			boolean bRet = INetSDK.QueryDevState(loginHandle.handle, 343, stuActiveDefence,mWaitTime);
			if(bRet){
				for(int i = 0; i < stuActiveDefence.nRetAlarmInCount; i++){
					int 	channelId = stuActiveDefence.pstuAlarmInDefenceAreaInfo[i].nChannel;
					// Indexed by the reported channel number, not the loop position. Any exception
					// during the query or marking makes the result null.
					areaState[channelId] = ALARM;
				}
				return areaState;
			}else{
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public int[] requestDefenceAreaByPass(int channelCount, LoginHandle loginHandle, int[] areaState,int mWaitTime){
		NET_DEVSTATE_GET_BYPASS  bypass = new NET_DEVSTATE_GET_BYPASS();
		bypass.nLocalCount = channelCount;
		// Requests channels 0 to channelCount-1 by listing each index. pemLocal receives one value
		// per channel, and a value of 1 marks that area BYPASS.
		bypass.pnLocal = new int[bypass.nLocalCount];
		for(int i = 0; i < bypass.nLocalCount; i++){
			bypass.pnLocal[i] = i;
		}
		bypass.pemLocal = new int[bypass.nLocalCount];
		try{
			boolean bRet = INetSDK.QueryDevState(loginHandle.handle, 342, bypass,mWaitTime);
			if(bRet){
				for(int i = 0; i < bypass.nLocalCount; i++){
					if(bypass.pemLocal[i] == 1){
						areaState[i] = BYPASS;
					}
				}
				return areaState;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		// Reached when the query returns false.
		return null;
	}
	
}
