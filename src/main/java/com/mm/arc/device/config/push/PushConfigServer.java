/*
 * Lazily created singleton that turns the app's push parameters into the adapter's request types.
 * It sends them through NetSDKAdapter with a login handle the caller already holds.
 */
package com.mm.arc.device.config.push;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.params.IN_PushAlarm;
import com.mm.arc.params.IN_PushAlarmStop;
import com.mm.mobile.netsdk.NetSDKAdapter;

/**
 * Sends push subscriptions to a logged-in device. Each call returns 0 or the SDK's last error.
 */
public class PushConfigServer
{
	private static PushConfigServer pushConfigServer;

	public static PushConfigServer instance()
	{
		if (pushConfigServer == null)
		{
			pushConfigServer = new PushConfigServer();
		}
		return pushConfigServer;
	}

	public int startPushAlarm(LoginHandle loginHandle, IN_PushAlarm inParam)
	{
		// Each IN_PushAlarm field is copied one to one into the request; a field added to one side
		// must be copied here too.
		PushSetRequestCfg request = new PushSetRequestCfg();
		request.m_strDevID = inParam.strDevID;
		request.m_strDevName = inParam.strDevName;
		request.m_periodOfValidity = inParam.nPeriodOfValidity;
		request.m_strAuthServerAddr = inParam.strAuthServerAddress;
		request.m_nAuthServerPort = inParam.nAuthServerPort;
		request.m_strPushServerAddr = inParam.strPushServerAddress;
		request.m_nPushServerPort = inParam.nPushServerPort;
		request.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
		request.m_nPushServerPortMain = inParam.nPushServerPortMain;
		request.m_registerId = inParam.strRegisterId;
		request.m_strAPPID = inParam.strAppID;
		request.m_email = inParam.strDeveloperEmail;
		request.m_passWord = inParam.strDeveloperPassword;
		request.m_strNoAnsweredNumbers = inParam.strNoAnsweredNumbers;
		request.m_configNmae = inParam.strConfigName;
		// A null push list leaves the request's own initial list in place instead of overwriting
		// it with null.
		if (inParam.mapPushList != null)
		{
			request.m_pushList = inParam.mapPushList;
		}
		boolean ret = NetSDKAdapter.instance().openPushNotifyCfg(loginHandle, request);
		// The error is read right after the failed call, before another SDK call can replace the
		// last error.
		return ret ? 0 : INetSDK.GetLastError();
	}

	public int stopPushAlarm(LoginHandle loginHandle, IN_PushAlarmStop inParam)
	{
		// The stop parameters go to the adapter as they are, with no conversion step.
		boolean ret = NetSDKAdapter.instance().stopPushNotify(loginHandle, inParam);
		return ret ? 0 : INetSDK.GetLastError();
	}
}
