/*
 * Callback interface that receives window, player, stream-start and direct-device disconnect
 * events from PlayWindowControl, which calls it only after checking that it is set.
 */
package com.mm.arc.device.playcontrol;

import android.os.Bundle;

public interface PlayCallback {
	void onPageChange(int newPage, int prePage, int type);

	/**
	 * PlayWindowControl.onPlayerResult passes these three values through unchanged; onDisConnect
	 * receives a deviceId that the controller has already parsed from a String.
	 */
	void onPlayerResult(int nWindowID, int errorID, int resultCode);

	void onOpenChannelList(int nCurWinIndex);

	void onStreamStartRequest(int nCurWinIndex);

	void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber);

	void onError(int errorCode, Bundle extra);

	void onReflash(int nCurWinIndex);

	void onPlayStatusChanged(int nCurWinIndex, int playStatus);

	// 直连设备的情况下，设备断线回调
	void onDisConnect(String devIp, int devPort, int deviceId);

}
