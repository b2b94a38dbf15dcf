/*
 * Shows live video for the channel IDs passed in the intent, laid out in pages of play windows.
 * onCreate reads the IDs, builds a LivePreviewManager, and wires it to the PlayWindow as the
 * window and player listener. Half a second later it asks the manager to play them. Player results
 * come back through the PlayCallback methods, which turn them into Messages posted to mHandler, so
 * window updates happen in handleMessage. Window indexes at or above
 * LivePreviewManager.BASE_BROTHER_INDEX mark a secondary stream and are reduced to the real window
 * index before use. onStop stops the current page, and every onStart after the first restarts it.
 */
package com.mm.arc.device.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.playcontrol.PlayCallback;
import com.mm.arc.device.playcontrol.PlayWindowControl;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.widget.PageTips;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

/**
 * Serves as the PlayCallback of its own LivePreviewManager. initData must run before initUI,
 * because initUI registers mPreviewManager on the window and setPageTips reads channelIds.
 */
public class LivePreviewActivity extends BaseActivity implements PlayCallback {

    /** EPTZ图标 **/
    public static final int TOOLBAR_EPTZ_INDEX = 0;

    /** 录像图标 **/
    public static final int TOOLBAR_RECORD_INDEX = 1;

    /** 速度参数图标 **/
    public static final int TOOLBAR_SPEED_INDEX = 2;

    /** 副预览播放失败标记 **/
    private static final int PLAYBACK_FAIL = 1003;

    /** 副预览播放成功标记 **/
    private static final int PLAYBACK_SUCCUSS = 1002;

    /**
     * Message code that sets a window's icon to the playing look in handleMessage.
     */
    private static final int STREAM_PLAYED = 1001;

    private static final int BASECOUNT = 1000;

    /**
     * Page indicator, hidden when the number of pages works out to exactly one.
     */
    private PageTips mPageTips;
    
    /**
     * 所有通道列表
     */
    private ArrayList<Integer> channelIds;

    /**
     * Same object as this, used inside anonymous runnables and as the context for ErrorHelper
     * strings.
     */
    private Activity mActivity;

    /**
     * The shared play window, also handed to the manager, which reads and drives it.
     */
    private PlayWindow mPlayWindow;

    /**
     * Owns cameras, window icons and toolbar flashing, and forwards player events back here.
     */
    private LivePreviewManager mPreviewManager;

    /**
     * Lets the first onStart skip the replay, since onCreate already schedules playChannels.
     */
    private boolean mIsFirst = true;

    /**
     * Message codes: MSG_PLAY_SUCCUSS (and PLAYBACK_SUCCUSS for a secondary stream) is success,
     * MSG_PLAY_FAIL is failure, PLAYBACK_FAIL a secondary stream's failure, MSG_DISCONNECT is a
     * disconnected or missing channel, MSG_RECORD_STOP stops the record flash and shows a toast,
     * and STREAM_PLAYED marks a window playing. Codes MSG_PLAY_SUCCUSS, PLAYBACK_SUCCUSS,
     * MSG_PLAY_FAIL and STREAM_PLAYED read arg1/obj; MSG_DISCONNECT reads the "num" and
     * "textName" bundle keys, PLAYBACK_FAIL those and "error".
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every branch except MSG_RECORD_STOP first calls checkInCurrentPage, so a result for
            // a window that is off the current page or has no camera is dropped.
            switch (msg.what) {
                case PlayWindowControl.MSG_PLAY_SUCCUSS:// 播放成功
                // Primary and secondary success share one path; arg1 already holds the real window
                // index, because onPlayerResult posts winIndex rather than the offset index.
                case PLAYBACK_SUCCUSS:
                    int successIndex = msg.arg1;
                    String successText = (String) msg.obj;
                    if (mPreviewManager.checkInCurrentPage(successIndex)) {
                        mPreviewManager.playSuccess(successIndex, successText);
                    }
                    break;
                case PlayWindowControl.MSG_PLAY_FAIL:// 播放失败
                    int errorIndex = msg.arg1;
                    String errorText = (String) msg.obj;
                    if (mPreviewManager.checkInCurrentPage(errorIndex)) {
                        mPreviewManager.playFaild(errorIndex, errorText);
                    }
                    break;
                case PlayWindowControl.MSG_DISCONNECT:// 断线或通道不存在
                    int num = msg.getData().getInt("num");
                    if (mPreviewManager.checkInCurrentPage(num)) {
                        String textName = msg.getData().getString("textName");
                        mPreviewManager.playFaild(num, textName);
                    }
                    break;
                case PLAYBACK_FAIL:
                    int failIndex = msg.getData().getInt("num");
                    if (mPreviewManager.checkInCurrentPage(failIndex)) {
                        // The failure text joins the error and the name, e.g. "errText -
                        // DevA-Ch1".
                        mPreviewManager.playFaild(failIndex, msg.getData().getString("error") + " - " + msg.getData().getString("textName"));
                    }
                    break;
                case PlayWindowControl.MSG_RECORD_STOP:
                    int recordIndex = msg.arg1;
                    String recordError = (String) msg.obj;
                    // Uses the manager's record toolbar index, which is 2, not this class's
                    // TOOLBAR_RECORD_INDEX, which is 1.
                    mPlayWindow.stopToolbarBtnFlash(recordIndex, LivePreviewManager.TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
                    showToast(recordError);
                    break;
                case STREAM_PLAYED:
                    int streamRealIndex = msg.arg1;
                    if (mPreviewManager.checkInCurrentPage(streamRealIndex)) {
                        mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, streamRealIndex, null);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_preview_layout);
        // Order matters: initUI needs the manager and channelIds that initData creates.
        initData();
        initUI();
        Log.d("devtester","channelIds = "+channelIds.size());
        // playChannels runs 500 ms after onCreate on a new Handler. It replaces all cameras with
        // those for channelIds and plays the current page.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mPreviewManager.playChannels(channelIds);
            }
        }, 500);
    }

    private void initUI() {
        TextView mTitle = (TextView) findViewById(R.id.title_center);
        mTitle.setText(R.string.mm_device_video_action);
        ImageView mBack = (ImageView) findViewById(R.id.title_left_image);
        mBack.setImageResource(R.drawable.equipment_title_back_n);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        // Hides toolbar item 1 for windows 0 up to size-1, the same indexes playChannels gives to
        // cameras.
        if(channelIds != null && channelIds.size() > 0){
            for (int i = 0; i< channelIds.size();i++){
                mPlayWindow.setToolbarImageVisible(i,TOOLBAR_RECORD_INDEX,View.GONE);
            }
        }
        // The manager gets window and player events, and its callback brings player results back
        // to onPlayerResult here.
        mPlayWindow.setWindowListener(mPreviewManager);
        mPlayWindow.setPlayerEventListener(mPreviewManager);
        mPlayWindow.setCellSelected(0);
        mPlayWindow.addStrategy(PLAYBACK_SUCCUSS, 0, 102);
        mPlayWindow.addStrategy(PLAYBACK_SUCCUSS, 1, 106);
        mPlayWindow.addStrategy(PLAYBACK_FAIL, 0, 103);
        // The manager needs both the window and the handler before the delayed playChannels call
        // runs.
        mPreviewManager.setPlayWindow(mPlayWindow);
        mPreviewManager.setHandler(mHandler);

        mPageTips = (PageTips) findViewById(R.id.preview_pageTips);
        setPageTips();
        // Sets each current-page window's look from its camera and player status.
        initWindowComponent(mPlayWindow.getPageCellNumber(), mPlayWindow.getCurrentPage());
    }
    
    private void initData() {
        // The caller must put this extra in the intent, because onCreate and setPageTips call
        // size() on it.
        channelIds = getIntent().getIntegerArrayListExtra("channelIds");

        mActivity = this;
        mPreviewManager = new LivePreviewManager();
        // The manager calls back into this activity for player results, refresh clicks, resizes
        // and errors.
        mPreviewManager.setCallBack(this);
    }
    
    @Override
    public void onStreamStartRequest(int index) {
    	
        // Shows the progress icon while the window's stream is requested.
        mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, index, null);
    }

    @Override
    public void onPlayerResult(int index, int errorcode, int streamType) {
        System.out.println("位置" + index + "-------错误代码：" + errorcode + "----------解析过的代码："+(0xffff & errorcode));
        // index may be offset, e.g. 10003 becomes window 3. The original index still chooses the
        // secondary or primary branch below.
        int winIndex = mPreviewManager.getRealIndex(index);
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
        // A window with no camera is reported as failed, with only the error text.
        if (camera == null) {
        	postHandle(winIndex, ErrorHelper.getError(errorcode,mActivity), PlayWindowControl.MSG_PLAY_FAIL);
            return;
        }
        // loginParam.deviceID is a string; it is parsed to look up the device record.
        int deviceID = Integer.valueOf(camera.loginParam.deviceID);
        Channel channel = mPreviewManager.cameraToChannel(camera);
        Device currDevice = DeviceManager.instance().getDeviceByID(deviceID);
        if (channel != null && currDevice != null) {
            String deviceName = currDevice.getDeviceName();
            String channelNme = channel.getName();
            final String textName = deviceName + "-" + channelNme;
            // Indexes at or above BASE_BROTHER_INDEX come from the secondary stream.
            if (index >= LivePreviewManager.BASE_BROTHER_INDEX) {// 副码流
                // Only errorcode 1 with streamType 0 counts as success. errorcode 1 with any other
                // stream type posts nothing.
                if (errorcode == 1) {
                    if (streamType == 0) {
                        // Marks the cell so later code can tell that playback is on.
                        mPreviewManager.getPreviewWinCell(winIndex).setPlayBack(true);
                        
                        // Audio moves only when this window is the selected one.
                        if (curIndex == winIndex) {
                            mPreviewManager.openAudio(winIndex);
                        }
                        
                        postHandle(winIndex, textName, PLAYBACK_SUCCUSS);
                    }
                } else if (errorcode == -2147483624) {// 流错误，去做第二次播放
                    DirectPBCamera broCamera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
                    int nStreamType = broCamera.getStreamType();
                    broCamera.setStreamType(nStreamType == 1 ? 2 : 1);
                    mPlayWindow.switchPlayer(winIndex, false);
                    mPlayWindow.addBrotherCamera(winIndex, LivePreviewManager.BASE_BROTHER_INDEX, broCamera);
                    mPlayWindow.switchPlayer(winIndex, false);
                    // Playing is posted to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayWindow.playAsync(winIndex);
                        }
                    });
                } else {// 其他情况，一律失败
                	// The bundle form of postHandle feeds the PLAYBACK_FAIL branch, which joins
                	// the error and the name.
                	postHandle(winIndex, ErrorHelper.getError(errorcode,mActivity), textName, PLAYBACK_FAIL);
                }
            } else {
                if (errorcode == 1) {
                    if (streamType == 0) {
                    	
                        if (curIndex == winIndex) {
                            mPreviewManager.openAudio(winIndex);
                        }
                        
                        postHandle(winIndex, textName, PlayWindowControl.MSG_PLAY_SUCCUSS);
                    }
                } else {
                	// A primary failure puts error and name into obj, e.g. "errText - DevA-Ch1".
                	postHandle(winIndex, ErrorHelper.getError(errorcode,mActivity) + " - " + textName, PlayWindowControl.MSG_PLAY_FAIL);
                }
            }
        } else {
        	// Used when the channel or its device is not found in the managers.
        	postHandle(winIndex,getString(R.string.mm_push_chn_not_exist), PlayWindowControl.MSG_PLAY_FAIL);
        }
    }

    /**
     * Fills arg1/obj, the fields read by codes MSG_PLAY_SUCCUSS, MSG_PLAY_FAIL, MSG_RECORD_STOP and
     * STREAM_PLAYED.
     */
    private void postHandle(int winIndex, String toolBarText, int what) {
        // obtainMessage returns a Message whose target is already mHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = toolBarText;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Passes the bundle through as-is, e.g. code MSG_DISCONNECT from LivePreviewManager.disconnect
     * with "num" and "textName".
     */
    private void postHandle(int what, Bundle bundle) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Builds the bundle that the PLAYBACK_FAIL branch reads: "num", "textName" and "error".
     */
    private void postHandle(int winIndex,final String strError,final String textName,int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("num", winIndex);
        bundle.putString("textName", textName);
        bundle.putString("error", strError);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onReflash(int winIndex) {
        // A refresh click replays only that one window.
        mPlayWindow.playAsync(winIndex);
    }

    @Override
    public void onPageChange(int curPage, int prePage, int type) {
        // The new page's windows get their icons from their player status, then the page tips are
        // updated.
        initWindowComponent(mPlayWindow.getPageCellNumber(), curPage);
        setPageTips();
    }

    @Override
    public void onOpenChannelList(int winIndex) {
    }

    @Override
    public void onPlayStatusChanged(int winIndex, int playStatus) {
    }

    /**
     * Covers positions cellNum*curPage up to, but not including, cellNum*(curPage+1). For example,
     * 4 cells on page 1 gives positions 4 to 7, each mapped to a window index through getWinIndex.
     */
    public void initWindowComponent(int cellNum, int curPage) {
        int start = cellNum * curPage;
        int end = cellNum * (curPage + 1);
        // Audio is moved to the selected window before the icons are set.
        mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
        for (int i = start; i < end; i++) {
            int winIndex = mPlayWindow.getWinIndex(i);
            // An empty window has its open button and render area hidden.
            if (mPlayWindow.getCamera(winIndex) == null) {
                mPlayWindow.getWindow(i).hideOpenBtn();
                mPlayWindow.hidePlayRander(winIndex);
            } else {
                // Status 0 gives the playing look, 1 and 4 the refresh look, 3 the waiting look,
                // and any other value the open look.
                switch (mPlayWindow.getPlayerStatus(winIndex)) {
                    case 0:
                        mPreviewManager.showPlayingWindow(winIndex);
                        break;
                    case 1:
                    	mPreviewManager.showRefreshingWindow(winIndex);;
                        break;
                    case 3:
                        mPreviewManager.showWaitingWindow(winIndex);
                        break;
                    case 4:
                    	mPreviewManager.showRefreshingWindow(winIndex);;
                        break;
                    default:
                    	mPreviewManager.showOpenWindow(winIndex);
                        break;
                }
            }
        }

    }

    private void setPageTips() {
        // Converted to 1-based for display.
        int curPage = mPlayWindow.getCurrentPage() + 1;
        int cellNum = mPlayWindow.getPageCellNumber();
        // Ceiling division: 9 channels in 4-cell pages gives 2 full pages plus a remainder, so 3
        // pages.
        int pageCount = channelIds.size() % cellNum == 0 ? 
        		(channelIds.size() / cellNum) : (channelIds.size() / cellNum + 1);
        mPageTips.setCurrentTip(pageCount, curPage, true);
        // Only a count of exactly 1 hides the tips; a count of 0, from no channels, leaves them
        // visible.
        if (pageCount == 1) {
            mPageTips.setVisibility(View.GONE);
        } else {
            mPageTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Audio is closed before the cameras are cleared.
        mPlayWindow.closeAllAudio();
        mPlayWindow.clearCameras();
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The first start is skipped because onCreate already schedules playback; later starts
        // replay the current page.
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayWindow.playCurPageAsync();
                }
            });
        }
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only windows on the current page are stopped, each with an empty text, and their EPTZ
        // flashing is cleared.
        int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
        for (int i = startPosition; i < mPlayWindow.getPageCellNumber() + startPosition; i++) {
            int winIndex = mPlayWindow.getWinIndex(i);
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            mPreviewManager.stopWindow(winIndex, "");
        }
    }

    @Override
    public void onDisConnect(final String devIp, final int devPort, final int deviceId) {
        // Runs on the UI thread. The manager reports the device's windows through onError, then
        // the device is logged out.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPreviewManager.disconnect(deviceId, mActivity);
                ArcLoginModule.instance().logOut(deviceId);
            }
        });
    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
        // Replays the current page after the manager has handled the resize.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mPlayWindow.playCurPageAsync();
            }
        });
    }

    @Override
    public void onError(int errorCode, Bundle bundle) {
        // The error code becomes the message code, so the manager's MSG_DISCONNECT lands in the
        // disconnect branch.
        postHandle(errorCode, bundle);
    };

}
