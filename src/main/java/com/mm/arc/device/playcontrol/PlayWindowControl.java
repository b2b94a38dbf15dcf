/*
 * Connects a PlayWindow grid of cells to the rest of the app. It listens to window gestures,
 * player events and login-state changes, and drives each cell's overlay (wait progress,
 * open/refresh/replay buttons, toolbar text and render surface) through setIconMode. A few events
 * are passed on to an optional PlayCallback. The constructor registers with the login module, and
 * unInit detaches it and drops the callback. setPlayWindow must come before setIconMode,
 * onWindowDBClick, onStreamStartRequest or getChannelByWindowIndex, because they use mPlayWindow
 * without a null check.
 */
package com.mm.arc.device.playcontrol;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.login.ILoginStateChangeListener;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class PlayWindowControl implements IWindowListener, ILoginStateChangeListener, IPlayerEventListener {
	/**
	 * Read only by playSuccess: audio starts on a newly playing cell only when this is true and
	 * that cell is the selected one.
	 */
	protected boolean mIsSoundOn = false;
	public final static int MSG_START_OPEN = 101;
	public final static int MSG_PLAY_SUCCUSS = 102;
	public final static int MSG_PLAY_FAIL = 103;
	public final static int MSG_PLAY_FINISH = 104;
	public final static int MSG_DISCONNECT = 105;
	public final static int MSG_RECORD_STOP = 106;
	public final static int MSG_SEEK_SUCCUSS = 107;
	public final static int BASECOUNT = 100;

	/**
	 * Stays null until setPlayWindow is called; playSuccess, playFaild, closeWindow, closeAll and
	 * stopWindow return early while it is null.
	 */
	protected PlayWindow mPlayWindow;
	/**
	 * Checked for null before each forward, so events are dropped silently when no callback is set
	 * or after unInit.
	 */
	private PlayCallback mCallback;

	/**
	 * Registers with the ArcLoginModule singleton so onDisconnect and onBeforeLogout are delivered
	 * here; unInit must be called to undo this registration.
	 */
	public PlayWindowControl() {
		ArcLoginModule.instance().attachLoginStateChangeListener(this);
	}

	public void setCallBack(PlayCallback nCallBack) {
		mCallback = nCallBack;
	}

	public void setPlayWindow(PlayWindow nPlayWindow) {
		mPlayWindow = nPlayWindow;
	}


	/**
	 * Sets the PLAYING overlay and enables electronic zoom; audio is started first, and only for
	 * the selected window when sound is on.
	 */
	public void playSuccess(int nWinIndex, String toolBarText) {
		if (mPlayWindow == null) return;
		if (mIsSoundOn && nWinIndex == mPlayWindow.getSelectedWindowIndex()) {
			mPlayWindow.playAudio(nWinIndex);
		}

		setIconMode(WIN_STATES.PLAYING, nWinIndex, toolBarText);

		mPlayWindow.enableEZoom(nWinIndex);
	}

	protected void unInit() {
		mCallback = null;
		ArcLoginModule.instance().detachLoginStateChangeListener(this);
	}

	/**
	 * NORMAL and NONE produce the same overlay in setIconMode.
	 */
	public enum WIN_STATES {
		NORMAL, PROGRESS, REFRESH, REPLAY, PLAYING, NONE

	}

	/**
	 * Returns without doing anything when the grid has no cell at nWinIndex. The toolbar text is
	 * applied only when it is non-null and only in NORMAL, REFRESH, PLAYING and NONE; PROGRESS
	 * clears it and REPLAY leaves it as it is. The render surface is hidden for NORMAL and NONE
	 * and shown for every other state.
	 */
	public void setIconMode(WIN_STATES mode, int nWinIndex, String toolBarText) {
		if (mPlayWindow.getWindow(nWinIndex) == null) {
			return;
		}
		switch (mode) {
		case NORMAL:
			mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
			mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();
			mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
			mPlayWindow.getWindow(nWinIndex).showOpenBtn();
			if (toolBarText != null) {
				mPlayWindow.setToolbarText(nWinIndex, toolBarText);
			}
			mPlayWindow.hidePlayRander(nWinIndex);
			break;
		case PROGRESS:
			mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();
			mPlayWindow.getWindow(nWinIndex).hideOpenBtn();
			mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
			mPlayWindow.getWindow(nWinIndex).showWaitProgress();
			mPlayWindow.cleanToolbarText(nWinIndex);
			mPlayWindow.showPlayRander(nWinIndex);
			break;
		case REFRESH:
			mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
			mPlayWindow.getWindow(nWinIndex).hideOpenBtn();
			mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
			mPlayWindow.getWindow(nWinIndex).showRefreshBtn();
			if (toolBarText != null)
				mPlayWindow.setToolbarText(nWinIndex, toolBarText);
			mPlayWindow.showPlayRander(nWinIndex);
			break;
		case REPLAY:
			mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
			mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();
			mPlayWindow.getWindow(nWinIndex).hideOpenBtn();
			mPlayWindow.getWindow(nWinIndex).showReplayBtn();
			mPlayWindow.showPlayRander(nWinIndex);
			break;
		case PLAYING:
			mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
			mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();
			mPlayWindow.getWindow(nWinIndex).hideOpenBtn();
			mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
			if (toolBarText != null) {
				mPlayWindow.setToolbarText(nWinIndex, toolBarText);
			}
			mPlayWindow.showPlayRander(nWinIndex);
			break;
		case NONE:
			mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
			mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();
			mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
			mPlayWindow.getWindow(nWinIndex).showOpenBtn();
			if (toolBarText != null) {
				mPlayWindow.setToolbarText(nWinIndex, toolBarText);
			}
			mPlayWindow.hidePlayRander(nWinIndex);
			break;

		// Reached by none of the current WIN_STATES constants; it gives the same result as NORMAL.
		default:
			mPlayWindow.getWindow(nWinIndex).hideWaitProgress();
			mPlayWindow.getWindow(nWinIndex).hideRefreshBtn();
			mPlayWindow.getWindow(nWinIndex).hideReplayBtn();
			mPlayWindow.getWindow(nWinIndex).showOpenBtn();
			if (toolBarText != null) {
				mPlayWindow.setToolbarText(nWinIndex, toolBarText);
			}
			mPlayWindow.hidePlayRander(nWinIndex);
			break;
		}

	}

	/**
	 * A failed play shows the refresh button with toolBarText as the message.
	 */
	public void playFaild(int nWinIndex, String toolBarText) {
		if (mPlayWindow == null) return;
		setIconMode(WIN_STATES.REFRESH, nWinIndex, toolBarText);
	}

	/**
	 * For streamType 7 and 10, the camera channel is folded into a negative group number before
	 * lookup. For example, channel 5 with type 7 gives -(5/4+1) = -2, and with type 10 gives
	 * -(5/16+1) = -1. Any other type looks up the raw channel number.
	 */
	public Channel cameraToChannel(DirectBaseCamera nCamera) {
		int channelNum = nCamera.channel;

		if (nCamera.streamType == 7) {

			channelNum = -(channelNum / 4 + 1);
		} else if (nCamera.streamType == 10) {

			channelNum = -(channelNum / 16 + 1);

		}

		// Integer.parseInt throws NumberFormatException if deviceID is not a decimal integer.
		int deviceID = Integer.parseInt(nCamera.loginParam.deviceID);
		Channel c = ChannelManager.instance().getChannelByDIDAndNum(deviceID, channelNum);

		return c;
	}

	/** ------------------- IWindowListener Overrides -------------------- */

	public void onWindowSelected(int nWinIndex) {
	}

	public void onWindowUnSelected(int nWinIndex) {

	}



	public void onSelectWinIndexChange(int nNewWinIndex, int nLastWinIndex) {
	}

	/**
	 * A double click on a cell zoomed past 1.0 resets it to identity scale, stops flashing toolbar
	 * button 0 and returns true. At scale 1.0 or below, nothing changes and it returns false.
	 */
	public boolean onWindowDBClick(int nWinIndex, int nEventArg) {
		float scale = mPlayWindow.getScale(nWinIndex);

		if (scale > 1.0f) {
			mPlayWindow.setIdentity(nWinIndex);
			mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);

			return true;
		}

		return false;

	}

	public void onControlClick(int nWinIndex, ControlType t) {
	}

	public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {

	}

	public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {


	}

	public boolean onWindowLongPressed(int nWinIndex) {
		return false;
	}

	/**
	 * Forwarded unchanged to the callback when one is set.
	 */
	public void onPageChange(int newPage, int prePage, int type) {
		if (mCallback != null) {
			mCallback.onPageChange(newPage, prePage, type);
		}
	}

	public void onNoMorePage(boolean isHead) {

	}

	public boolean onWindowLongPressBegin(int winIndex, Direction dir) {

		return false;
	}

	public boolean onWindowLongPressing(int winIndex, Direction dir) {

		return false;
	}

	public boolean onWindowLongPressEnd(int winIndex, Direction dir) {

		return false;
	}

	// 拖动排序start
	public void onMoveWindowBegin(int winIndex) {

	}

	public void onMovingWindow(int winIndex, float x, float y) {

	}

	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		return false;
	}

	// 拖动排序end

	// 交换通道start
	public void onSwapCell(int moveWinIndex, int desWinIndex) {
	}

	// 交换通道end

	public void onSlippingBegin(Direction emSliding) {

	}

	public void onSlippingEnd(Direction emSliding) {

	}

	public void onEZoomBegin(int winIndex) {

	}

	public void onEZooming(int winIndex, float scale) {

	}

	public void onEZoomEnd(int winIndex) {

	}

	public void onPTZZoomBegin(int nWinIndex) {

	}

	public void onPTZZooming(int nWinIndex, float fLevel) {

	}

	public void onPTZZoomEnd(int nWinIndex, ZoomType emType) {

	}

	public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {

	}

	public void onSurfaceCreated(CellWindow win, int nWinIndex) {
	}

	@Override
	public void onSurfaceChanged(CellWindow cellWindow, int winIndex) {
	}

	/**
	 * This is the only gesture-begin handler here that returns true; the long-press, move and
	 * translate-end handlers return false.
	 */
	public boolean onTranslateBegin(int nWinIndex) {
		return true;
	}

	public void onTranslate(int nWinIndex, float dx, float dy) {


	}

	public boolean onTranslateEnd(int nWinIndex) {

		return false;
	}


	public boolean onDirectionEvent(Direction dic) {
		return false;
	}

	public boolean onEvent(EventType eventCode, String param1, String parem2) {
		return false;
	}

	/****************************** IPlayerEventListener **********************************************/
	public void onPlayerResult(int nWindowID, int errorID, int resultCode) {
		if (mCallback != null) {
			mCallback.onPlayerResult(nWindowID, errorID, resultCode);
		}
	}

	public void onResolutionChanged(int nWindowID, int nWidth, int nHeight) {

	}

	public void onFrameLost(int nWindowID) {

	}

	public void onStreamPlayed(int nWindowID) {
	}

	public void onRecordStop(int nWindowID, int errorID) {

	}

	/**
	 * The cell switches to the progress overlay before the callback is told, so the callback sees
	 * the spinner already shown.
	 */
	public void onStreamStartRequest(int nWindowID) {
		setIconMode(WIN_STATES.PROGRESS, nWindowID, null);
		if (mCallback != null)
			mCallback.onStreamStartRequest(nWindowID);
	}

	public void onReceiveData(int nWindowID, int nSize) {
	}

	public void onPlayFinished(int nWindowID) {

	}

	public void onFileTime(int nWindowID, Time exBeginTime, Time exEndTime) {

	}

	public void onPlayerTime(int nWindowID, Time exCurrTime) {

	}

	public void onNetworkDisconnected(int nWindowID) {
	}

	public void onBadFile(int nWindowID) {

	}

	/**
	 * Casts the window's camera to DirectBaseCamera, which throws ClassCastException for other
	 * camera types. It returns null for an empty window.
	 */
	public Channel getChannelByWindowIndex(int index) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

		return camera == null ? null : cameraToChannel(camera);
	}



	/**
	 * The stream, recording, camera binding and audio are released in that order. The overlay then
	 * returns to NORMAL with the open button, so the window can take a new camera.
	 */
	public void closeWindow(int index, String toolBarText) {
		if (mPlayWindow == null) return;
		mPlayWindow.stopAsync(index);
		mPlayWindow.stopRecord(index);
		mPlayWindow.removeCamera(index);
		mPlayWindow.stopAudio(index);

		setIconMode(WIN_STATES.NORMAL, index, toolBarText);

	}

	/**
	 * Closes all audio and clears every camera; the overlay of each cell is not changed here.
	 */
	public void closeAll() {
		if (mPlayWindow == null) return;
		mPlayWindow.closeAllAudio();
		mPlayWindow.clearCameras();

	}

	/**
	 * Does nothing when no camera is bound. Unlike closeWindow, it keeps the camera assigned and
	 * shows the REFRESH overlay with msg.
	 */
	public void stopWindow(int index, String msg) {
		if (mPlayWindow == null) {
			return;
		}
		if (mPlayWindow.getCamera(index) == null) {
			return;
		}
		mPlayWindow.stopAsync(index);
		mPlayWindow.stopRecord(index);
		mPlayWindow.stopAudio(index);

		setIconMode(WIN_STATES.REFRESH, index, msg);
	}



	/**
	 * The String deviceId is parsed to an int for the callback, so a non-numeric id throws
	 * NumberFormatException; nothing is parsed when no callback is set.
	 */
	public void onDisconnect(String devIp, int devPort, String deviceId) {
		if (mCallback != null)
			mCallback.onDisConnect(devIp, devPort, Integer.parseInt(deviceId));
	}


	public void onBeforeLogout(String deviceId) {


	}
	@Override
	public void notifyStop(int index) {

	}
}
