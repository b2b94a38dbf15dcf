/*
 * Extends PlayWindowControl to turn a list of channel IDs into live cameras on the shared
 * PlayWindow, and keeps each window's icons and toolbar flashing in step with its state.
 * playChannels builds a DirectRTCamera for each channel it finds, using the device's login info,
 * and stores a PreviewWinCell flag beside it, which later calls read back by window index. Player
 * results, refresh clicks, resizes and device disconnects go to the PlayCallback given to
 * setCallBack. Secondary-stream indexes are offset by BASE_BROTHER_INDEX, and getRealIndex strips
 * that offset.
 */
package com.mm.arc.device.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.arc.R;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.playcontrol.PlayCallback;
import com.mm.arc.device.playcontrol.PlayWindowControl;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.List;

/**
 * 设备预览管理类
 * 
 */
public class LivePreviewManager extends PlayWindowControl {
    /** EPTZ图标 **/
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    
    /** 对讲图标 **/
    public static final int TOOLBAR_TALK_INDEX = 1;
    
    /** 录像图标 **/
    public static final int TOOLBAR_RECORD_INDEX = 2;
    
    /**
     * Kept here as well as passed to the superclass, so this class can forward events itself.
     */
    private PlayCallback mCallback;
    
    /**
     * The activity's message handler, set through setHandler.
     */
    private Handler mhandler;
    
    /**
     * Offset added to a window index for its secondary stream; e.g. 10002 refers to window 2.
     */
    public static final int BASE_BROTHER_INDEX = 10000;
    
    @Override
    public void setCallBack(PlayCallback callBack) {
        super.setCallBack(callBack);
        this.mCallback = callBack;
    }
    
    /**
     * True only if the window has a camera and its position lies in [page*cells, (page+1)*cells).
     * For example, page 1 with 4 cells accepts positions 4 to 7.
     */
    public boolean checkInCurrentPage(int floatWinIndex){
    	boolean inCurrentPage = false;
    	int winIndex = getRealIndex(floatWinIndex);
    	if (mPlayWindow.getCamera(winIndex) != null) {
    		int mPos = mPlayWindow.getWinPosition(winIndex);
            int mCurrentPage = mPlayWindow.getCurrentPage();
            int mPageCellnum = mPlayWindow.getPageCellNumber();
            if (mPos >= mCurrentPage * mPageCellnum && mPos < (mCurrentPage + 1) * mPageCellnum) {
            	inCurrentPage = true;
            }
        }
    	return inCurrentPage;
    }
    
    /**
     * 10005 returns 5; 5 returns 5.
     */
    public int getRealIndex(int index) {
    	if(index >= BASE_BROTHER_INDEX){
    		return index - BASE_BROTHER_INDEX;
    	} else {
    		return index;
    	}
    }
    
    public void setHandler(Handler h) {
    	mhandler = h;
    }
    
    /**
     * Stops and clears before adding, so a second call replaces the whole set. Channel i goes into
     * window i, and a missing channel leaves window i empty without shifting later channels.
     */
    public void playChannels(List<Integer> channelIds) {
        mPlayWindow.stopCurPageAsync();
        mPlayWindow.clearCameras();
        for(int i = 0; i< channelIds.size(); i++){
        	Channel channel = ChannelManager.instance().getChannelByID(channelIds.get(i));
        	if(channel != null){
        		DirectRTCamera directRTCamera = transferDirCamera(channel);
        		mPlayWindow.addCamera(i, directRTCamera);
        		PreviewWinCell cell = new PreviewWinCell();
            	mPlayWindow.addFlag(i, "winCell", cell);
        	}
        }
        mPlayWindow.playCurPageAsync();
    }

    /**
     * Copies the login details held by the login module for the channel's device into a new
     * LoginParam.
     */
    private DirectRTCamera transferDirCamera(Channel channel) {
    	DirectRTCamera camera = new DirectRTCamera();
    	Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
    	DeviceLoginInfo loginInfo = ArcLoginModule.instance().getLoginDevice(device);
    	LoginParam cameraLP = new LoginParam();
    	cameraLP.setDeviceID(loginInfo.getDeviceID());
    	cameraLP.setDeviceSequence(loginInfo.getDeviceSequence());
    	cameraLP.setDomain(loginInfo.getDomain());
    	cameraLP.setLoginType(loginInfo.getLoginDeviceType());
    	cameraLP.setP2pServer(loginInfo.getP2pServer());
    	cameraLP.setPassWord(loginInfo.getPassWord());
    	cameraLP.setPort(loginInfo.getPort());
    	cameraLP.setUser(loginInfo.getUser());
    	camera.loginParam = cameraLP;
    	// A negative channel number picks its stream type from getPreviewNo and scales the
    	// channel. For example, -2 gives (2-1)*4 = 4 when the preview number is 4, and (2-1)*16 =
    	// 16 otherwise.
    	if (channel.getNum() < 0) {
    		if(channel.getPreviewNo() == 4){
                camera.streamType = 7;
                camera.channel = (-channel.getNum() - 1) * 4;
    		}else{
    			camera.streamType = 10;
                camera.channel = (-channel.getNum() - 1) * 16;
    		}
        } else {
        	camera.channel = channel.getNum();
            // Preview type 1 gives stream type 3; type 0 and any other value give 2.
            if (device.getPreviewType() == 0) {
            	camera.streamType = 2;
            } else if (device.getPreviewType() == 1) {
            	camera.streamType = 3;
            } else {
            	camera.streamType = 2;
            }
        }
    	
    	return camera;
    }
    
    /**
     * Null for a window without the "winCell" flag, such as one whose channel was not found.
     */
    public PreviewWinCell getPreviewWinCell(int winIndex){
    	return (PreviewWinCell) mPlayWindow.getFlag(winIndex, "winCell");
    }
    
    /**
     * Does nothing while sound is off. Otherwise all audio is closed first, so that only this
     * window's audio is started.
     */
    public void openAudio(int winIndex){
    	if (mIsSoundOn) {
    		mPlayWindow.closeAllAudio();
    		mPlayWindow.playAudio(winIndex);
    	}
    }

    /**
     * Only refresh clicks are forwarded; other control types are ignored.
     */
    @Override
    public void onControlClick(int nWinIndex, IWindowListener.ControlType type) {
        if(type == IWindowListener.ControlType.Control_Reflash){
            if(mCallback != null) {
                mCallback.onReflash(nWinIndex);
            }
        }
    }

    /**
     * Forwarded with the index unchanged, so it may still carry the BASE_BROTHER_INDEX offset.
     */
    @Override
    public void onPlayerResult(int floatWinIndex, int error, int streamType) {
        if(mCallback != null) {
        	mCallback.onPlayerResult(floatWinIndex, error, streamType);
        } 
    }
	
    /**
     * The open look clears all three toolbar flashes.
     */
    public void showOpenWindow(int winIndex){
    	setIconMode(WIN_STATES.NORMAL, winIndex, null);
    	mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }
    
    /**
     * Restores flashing from live state: recording from the window, talking from the cell flag,
     * and EPTZ from the zoom scale.
     */
    public void showPlayingWindow(int winIndex){
    	setIconMode(WIN_STATES.PLAYING, winIndex, null);
    	if (mPlayWindow.isRecording(winIndex)) {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(winIndex,TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        }
        
        if (isTalking(winIndex)) {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        }
        
        if (isEPTZing(winIndex)) {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
    }
    
    /**
     * A zoom scale above 1 counts as EPTZ, the same rule onEZooming uses.
     */
    public boolean isEPTZing(int winIndex) {
        return mPlayWindow.getScale(winIndex) > 1;
    }
    
    public boolean isTalking(int winIndex) {
    	PreviewWinCell previewWinCell = getPreviewWinCell(winIndex);
    	if(previewWinCell == null){
    		return false;
    	}else{
	        return previewWinCell.isTalking();
    	}
    }
    
    public void showWaitingWindow(int winIndex){
    	setIconMode(WIN_STATES.PROGRESS, winIndex, null);
    	mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }
    
    public void showRefreshingWindow(int winIndex){
    	setIconMode(WIN_STATES.REFRESH, winIndex, null);
    	mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }
    
    /**
     * Only windows on the current page whose camera belongs to deviceID are reported, each as code
     * MSG_DISCONNECT through the callback.
     */
    public void disconnect(int deviceID, Activity activity) {
    	int mCurrentPage = mPlayWindow.getCurrentPage();
        int mPageCellnum = mPlayWindow.getPageCellNumber();
        int startIndex = mPageCellnum * mCurrentPage;
        int endIndex = mPageCellnum * (mCurrentPage + 1);
    	for (int pos = startIndex; pos < endIndex; pos++) {
    		int winIndex = mPlayWindow.getWinIndex(pos);
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
            // deviceID is parsed from the camera's string login field for the comparison.
            if (camera != null && deviceID == Integer.parseInt(camera.loginParam.deviceID)) {// 找到该设备
                // A window without a channel is reported as "channel not exist", and it is not
                // stopped.
                Channel channel = getChannelByWindowIndex(winIndex);
                if (channel == null) {
                    Bundle b = new Bundle();
                    b.putInt("num", winIndex);
                    b.putString("textName", activity.getString(R.string.mm_push_chn_not_exist));
                    if (mCallback != null) {
                        mCallback.onError(MSG_DISCONNECT, b);
                    }
                } else {
                    // The window is stopped before the report. The text reads as the disconnected
                    // string, then " - ", then device name, "-" and channel name.
                    mPlayWindow.stopAsync(winIndex);
                    Device device = DeviceManager.instance().getDeviceByID(channel.getdId());
                    String devName = device.getDeviceName();
                    String chnName = channel.getName();
                    String textName = devName + "-" + chnName;
                    Bundle b = new Bundle();
                    b.putInt("num", winIndex);
                    b.putString("textName", activity.getString(R.string.mm_dev_state_disconnected) + " - " + textName);
                    if (mCallback != null) {
                        mCallback.onError(MSG_DISCONNECT, b);
                    }
                }
            }
        }

    }

	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage,
			int nCurPageCellNumber) {
		// The superclass handles the resize first; then the activity replays its page.
		super.onResumeWindowSize(nWinIndex, nCurPage, nCurPageCellNumber);
        if(mCallback != null) {
        	mCallback.onResumeWindowSize(nWinIndex, nCurPage, nCurPageCellNumber);
        }
	};
	
	@Override
    public void onEZooming(int index,float scale) {
        super.onEZooming(index, scale);
        if(mPlayWindow != null) {
            // A scale of 1.0 or below stops the EPTZ flash, and a scale above it starts the flash.
            if(scale <= 1.0f) {
            	mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            } else {
            	mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            }
        }
    }
}
