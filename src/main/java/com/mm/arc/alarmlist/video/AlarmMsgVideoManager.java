/*
 * Drives alarm-message video playback in play windows. addChannel resolves a device and channel
 * and starts a record-file query for a window. The query's result callback builds a timeline cell
 * and starts playback of the span it found. Pending queries live in mQueryRecordTaskMap, keyed by
 * window index; closing a window or cleaning up cancels them, and addChannel allows only one at a
 * time. Failures and play outcomes go to the AlarmMsgVideoCallback given in setCallBack, which is
 * also passed to the parent control. Zoom gestures turn the flash of toolbar button 0 on while a
 * window is scaled above 1 and off otherwise.
 */
package com.mm.arc.alarmlist.video;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.playback.QueryRecordFileTask;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.playback.PlaybackWinCell;
import com.mm.arc.device.playcontrol.PlayWindowControl;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.utility.TimeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmMsgVideoManager extends PlayWindowControl implements QueryRecordFileTask.OnQueryRecordResultListener {

    public static final int TYPE_PLAYBACK                  = 0;
    public static final int TYPE_FILEPLAY                  = 1;
    private int mSourceType             = TYPE_PLAYBACK;
    private boolean isPlaying;
    private AlarmMsgVideoCallback            mCallback;
    
    /**
     * Queries still pending, keyed by window index; addChannel adds only when the map is empty and
     * onQueryRecordResult removes the entry, so it holds at most one.
     */
    private Map<Integer, QueryRecordFileTask> mQueryRecordTaskMap            = new HashMap<Integer, QueryRecordFileTask>();
    
    /**
     * Starts a record query for a zero-based channel of the device dev_uid over stime to etime,
     * shown in window win; each failure goes to onQueryReordFaild and nothing is queued.
     */
    public void addChannel(int win, int channel, NET_TIME stime, NET_TIME etime, String dev_uid)
    {   
        Device device = DeviceManager.instance().getDeviceByUID(dev_uid);
        if (device == null)
        {
            if (mCallback != null)
            {
                mCallback.onQueryReordFaild(win, ErrorHelper.UNKNOW_ERROR);
            }
            return;
        }
        List<Channel> mChannelList = ChannelManager.instance().getChannelsByDid(device.getId());
        // The channel is an index into the device's channel list: with 4 channels, index 4 fails
        // here with a fixed error code.
        if (mChannelList.size() <= channel)
        {
            if (mCallback != null)
            {
                mCallback.onQueryReordFaild(win, -2147483624);
            }
            return;
        }
        
        Channel mChannel = mChannelList.get(channel);
        if ((device == null || mChannel == null) && mCallback != null)
        {
            mCallback.onQueryReordFaild(win, ErrorHelper.UNKNOW_ERROR);
            return;
        }
        
        // A request made while another is pending returns without any callback.
        if (mQueryRecordTaskMap.size() == 1)
        {
            return; // only one query task at a time
        }
        
        QueryRecordFileTask task = new QueryRecordFileTask(win, device, mChannel, stime, etime, this);
        // Stored before execute so isQueryRecord reports it and closeWindow can cancel it while it
        // runs.
        mQueryRecordTaskMap.put(win, task);
        task.execute();
    }
    
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType)
    {
        // A double tap on a zoomed window restores its normal scale and stops the zoom flash; the
        // event is always reported as handled.
        if (mPlayWindow.getScale(nWinIndex)>1)
        {
            mPlayWindow.setIdentity(nWinIndex);
            mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
        }
        return true;
    }
    
    /** 关闭一个窗口 */
    public void closeWindow(int nWinIndex, String finalStatus)
    {
        super.closeWindow(nWinIndex, finalStatus);
        // Also cancels a query still pending for this window, interrupting it and freeing the
        // single query slot.
        if (mQueryRecordTaskMap.containsKey(nWinIndex))
        {
            mQueryRecordTaskMap.get(nWinIndex).cancel(true);
            mQueryRecordTaskMap.remove(nWinIndex);
        }
    }
    
    @Override
    public void onQueryRecordResult(int nResultCode, int nWinIndex, Device mDevice, int channelID,
            int channelNum, List<NET_RECORDFILE_INFO> mRecords, int playbackType)
    {
        // Result code 0 means success; the span is taken from the first record's start and the
        // last record's end.
        if (nResultCode == 0)
        {
            NET_TIME netStartTime = mRecords.get(0).starttime;
            NET_TIME netEndTime = mRecords.get(mRecords.size()-1).endtime;
            Date startTime = TimeUtils.NetTimeToData(netStartTime);
            Date endTime = TimeUtils.NetTimeToData(netEndTime);
            
            PlaybackWinCell winCell = new PlaybackWinCell();
            
            winCell.setStartDate(TimeUtils.NetTimeToDataEX(netStartTime));
            
            winCell.setRecordfiles(mRecords);
            
            // Seconds from the cell's start date to the first record's start; the long division
            // drops any sub-second part before the value becomes a float.
            float curPos = (startTime.getTime()-winCell.getStartDate().getTime())/1000;
            winCell.setCurPos(curPos);
            
            long duration = (endTime.getTime()-startTime.getTime())/1000;
            // A span under one second would make the division below infinite, so it is raised to
            // 1.
            if (duration == 0) {
                duration = 1;
            }

            // Two days in seconds divided by the span. A one-hour span gives 172800 / 3600 = 48;
            // a seven-hour span gives 172800 / 25200 = 6.857.
            float scale = (3600*24*2f)/duration;
            winCell.setmCurScale(scale);
            
            // The cell is attached to the window under the key winCell before playback starts.
            mPlayWindow.addFlag(nWinIndex, "winCell", winCell);
            
            // The query's playbackType becomes the camera's stream type.
            addCamera(nWinIndex, mDevice, channelNum, netStartTime, netEndTime, playbackType);
            
        } else {
            if (mCallback != null)
            {
                mCallback.onQueryReordFaild(nWinIndex, nResultCode);
            }
        }
        
        // Runs on success and failure alike, freeing the slot for the next addChannel.
        mQueryRecordTaskMap.remove(nWinIndex);
    }
    
    /**
     * Cancels the task stored under window key 0, if any, then empties the map.
     */
    public void cleanQueryTask() {
        if (mQueryRecordTaskMap != null) {
            QueryRecordFileTask task = mQueryRecordTaskMap.get(0);
            if (task != null){
                task.cancel(true);
            }
            mQueryRecordTaskMap.clear();
        }
    }
    
    public void addCamera(int nWinIndex,Device dev,int channelNum, NET_TIME mStartTime, NET_TIME mEndTime, int mStream)
    {
        // Without a play window the caller gets result -1 through onPlayerResult.
        if (mPlayWindow == null)
        {
            if (mCallback != null)
            {
                mCallback.onPlayerResult(nWinIndex, -1, 0);
            }
            return;
        }
        DeviceLoginInfo logindev = ArcLoginModule.instance().getLoginDevice(dev);
        DirectPBCamera camera = new DirectPBCamera();
        
        LoginParam loginParam = new LoginParam();
        // The login details for the device are copied field by field from its DeviceLoginInfo into
        // the camera's LoginParam.
        loginParam.setDeviceID(logindev.getDeviceID());
        loginParam.setDeviceSequence(logindev.getDeviceSequence());
        loginParam.setDomain(logindev.getDomain());
        loginParam.setLoginType(logindev.getLoginDeviceType());
        loginParam.setP2pServer(logindev.getP2pServer());
        loginParam.setPassWord(logindev.getPassWord());
        loginParam.setPort(logindev.getPort());
        loginParam.setUser(logindev.getUser());
        camera.loginParam = loginParam;
        camera.channel = channelNum;
        camera.streamType = mStream;
        // Start and end are passed as second counts converted by TimeUtils.
        camera.beginTime = TimeUtils.NetTimeToSecode(mStartTime);
        camera.endTime = TimeUtils.NetTimeToSecode(mEndTime);
        mPlayWindow.addCamera(nWinIndex, camera);
        play(nWinIndex);
    }
    
    private void play(int nWinIndex){
        // mSourceType defaults to TYPE_PLAYBACK, which starts asynchronously and reports nothing
        // here; the other mode plays synchronously and passes the player's return value to
        // onPlayerResult.
        if(mSourceType == TYPE_PLAYBACK){
            mPlayWindow.playAsync(nWinIndex);
        }else{
            int playerRet = mPlayWindow.play(nWinIndex);
            if (mCallback != null) 
            {
                mCallback.onPlayerResult(nWinIndex, playerRet, 0);
            }
        }
    }
    
    public void onControlClick(int nWinIndex, IWindowListener.ControlType type)
    {
        if (type == IWindowListener.ControlType.Control_Open)
        {
            // Tapping open on a window with no stream asks the callback to start one.
            if (!this.mPlayWindow.isStreamPlayed(nWinIndex))
            {
                if (mCallback != null)
                {
                    mCallback.onClickForPlaying(nWinIndex);
                }
            }
        }
    }
    
    public void setCallBack(AlarmMsgVideoCallback mCallback){
        // The same callback goes to the parent, so both layers report through it.
        super.setCallBack(mCallback);
        this.mCallback = mCallback;
    }
    
    public void onPlayFinished(int pos)
    {
        super.onPlayFinished(pos);
        if (mCallback != null)
        {
            mCallback.onPlayFinished(pos);
        }
    }
    
    public void closeAll()
    {
        super.closeAll();
        if (mCallback != null) {
            mCallback.onPlayStatusChanged(-1, 1);
        }
    }
    
    public boolean isQueryRecord(int wid)
    {
        return mQueryRecordTaskMap.containsKey(wid);
    }
    
    /**
     * Queries are cancelled before the callback is dropped and the parent is torn down.
     */
    public void unInit(){
        cleanQueryTask();
        mCallback = null;
        super.unInit();
    }
    
    public void playFaild(int winIndex, String text)
    {
        if (mPlayWindow != null)
        {
            setIconMode(PlayWindowControl.WIN_STATES.NORMAL, winIndex, text);
        }
    }

    public void stopWindow(int winIndex)
    {
        // Only windows holding a camera are stopped; playback, recording and audio are halted and
        // the icon reset with an empty status.
        if (mPlayWindow != null && mPlayWindow.getCamera(winIndex) != null)
        {
            mPlayWindow.stopAsync(winIndex);
            mPlayWindow.stopRecord(winIndex);
            mPlayWindow.stopAudio(winIndex);
            setIconMode(PlayWindowControl.WIN_STATES.NORMAL, winIndex, "");
        }
    }
    
    public void stopWindow(int winIndex, String text)
    {
        // Same as the one-argument form, but shows text as the status.
        if (mPlayWindow != null && mPlayWindow.getCamera(winIndex) != null)
        {
            mPlayWindow.stopAsync(winIndex);
            mPlayWindow.stopRecord(winIndex);
            mPlayWindow.stopAudio(winIndex);
            setIconMode(PlayWindowControl.WIN_STATES.NORMAL, winIndex, text);
        }
    }
    
    public void onEZooming(int nWinIndex, float scale)
    {
        super.onEZooming(nWinIndex, scale);
        
        if (mPlayWindow != null)
        {
            // A scale of 1 or less means no zoom, so the flash of toolbar button 0 stops; any zoom
            // above 1 starts it.
            if (scale <= 1)
            {
                mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
            } else {
                mPlayWindow.startToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
            }
        }
    }
}
