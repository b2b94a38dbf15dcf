/*
 * Plays back recorded video from one device's channels in a paged, multi-cell PlayWindow, with a
 * DateSeekBar timeline for the selected cell. The device id arrives in the launching intent. The
 * channel and time range come back from ChannelListActivity and are handed to a PlaybackManager.
 * That manager drives each cell and reports player events through the PlaybackCallback methods
 * here. Those events are turned into messages or Runnables on mHandler before views change.
 * Per-cell timeline data (record files, start date, scale, current position) lives in a
 * PlaybackWinCell stored on each window under the "winCell" flag.
 */
package com.mm.arc.device.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.playcontrol.PlayWindowControl;
import com.mm.arc.devicelist.ChannelListActivity;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.utility.TimeUtils;
import com.mm.arc.widget.ClipRect;
import com.mm.arc.widget.DateSeekBar;
import com.mm.arc.widget.PageTips;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One object serves as the manager's callback, the click listener for the control buttons and the
 * seek bar listener, so all three share the fields below.
 */
public class PlaybackActivity extends BaseActivity implements
        PlaybackCallback, View.OnClickListener, DateSeekBar.OnDateSeekBarChangeListener {
    public static final int MAX_WIN_COUNT = 4;
    public static final int DEFAULT_WIN_COUNT = 4;
    /**
     * MAXWINCOUNT and DEFAULTWINCOUNT are the first two arguments to mPlayWindow.init.
     * DEFAULTWINCOUNT is also the cell total that setPageTips divides by the page size.
     */
    private int MAXWINCOUNT = 16;
    private int DEFAULTWINCOUNT = DEFAULT_WIN_COUNT;
    /**
     * Request code for ChannelListActivity. onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    public static final int OPEN_DEVICE_LIST = 120;
    private PlaybackManager mPlaybackManager;
    private LinearLayout mControlLayout;
    private PlayWindow mPlayWindow;
    private PageTips mPageTips;
    private DateSeekBar mSeekBar;

    private ImageView mPlayButton;
    private ImageView mPlayButtonHor;
    private DateSeekBar mSeekBarHor;

    private ImageView mSeekSlow;
    private ImageView mSeekFast;
    private ImageView mCloseCell;

    /**
     * upDateTimeBar pushes cell data into mSeekBar only while this is true.
     */
    private boolean mIsPortrait = true;
    /**
     * Toolbar slot indexes shared by setToolbarImageVisible, addStrategy, stopToolbarBtnFlash and
     * upDateSpeedIcon.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_RECORD_INDEX = 1;
    public static final int TOOLBAR_SPEED_INDEX = 2;
    private Activity mActivity;
    private int mDeviceId;
    /**
     * Hold the NET_TIME text of the last opened range, sent to ChannelListActivity the next time
     * it is opened.
     */
    private String lastStartTime = "";
    private String lastEndTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initUI, because initUI passes mPlaybackManager to the play
        // window and calls setPlayWindow on it, which would throw a NullPointerException if the
        // manager were still null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_layout);
        initData();
        initUI();
    }

    private void initUI() {
        TextView titleCenterTextView = (TextView) findViewById(R.id.title_center);
        titleCenterTextView.setText(R.string.mm_device_playback_action);
        ImageView backView = (ImageView) findViewById(R.id.title_left_image);
        backView.setImageResource(R.drawable.equipment_title_back_n);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        // Hides toolbar image 1 in each of the four slots, 0 to 3.
        mPlayWindow.setToolbarImageVisible(TOOLBAR_EPTZ_INDEX, 1, View.GONE);
        mPlayWindow.setToolbarImageVisible(TOOLBAR_RECORD_INDEX, 1, View.GONE);
        mPlayWindow.setToolbarImageVisible(TOOLBAR_SPEED_INDEX, 1, View.GONE);
        mPlayWindow.setToolbarImageVisible(3, 1, View.GONE);

        mPlayWindow.setWindowListener(mPlaybackManager);
        mPlayWindow.setPlayerEventListener(mPlaybackManager);
        mPlayWindow.init(MAXWINCOUNT, DEFAULTWINCOUNT, 0);
        mPlayWindow.setCellSelected(0);

        // Strategies are registered only for toolbar indexes 0 and 1. The speed slot gets none.
        mPlayWindow.addStrategy(1002,
                TOOLBAR_EPTZ_INDEX, 102);
        mPlayWindow.addStrategy(1002,
                TOOLBAR_RECORD_INDEX, 106);
        mPlayWindow.addStrategy(1003,
                TOOLBAR_EPTZ_INDEX, 103);
        mPlayWindow.addStrategy(1000,
                TOOLBAR_EPTZ_INDEX, 102);
        mPlayWindow.addStrategy(1000,
                TOOLBAR_RECORD_INDEX, 106);
        mPlayWindow.addStrategy(1001,
                TOOLBAR_EPTZ_INDEX, 103);

        mPlayWindow.addStrategy(1004,
                TOOLBAR_EPTZ_INDEX, 102);
        mPlayWindow.addStrategy(1004,
                TOOLBAR_RECORD_INDEX, 106);
        mPlayWindow.addStrategy(1005,
                TOOLBAR_EPTZ_INDEX, 103);

        // The manager receives the window only after init, so every cell it drives already exists.
        mPlaybackManager.setPlayWindow(mPlayWindow);

        mControlLayout = (LinearLayout) findViewById(R.id.playBackControl);
        mSeekBar = (DateSeekBar) findViewById(R.id.playBackSeekBar);
        // The bar starts on window 0, with today's date at hour, minute and second zero in the
        // device's local time zone as its origin.
        mSeekBar.setWinIndex(0);
        Date d = new Date(System.currentTimeMillis());
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        mSeekBar.setStartDate(d);
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlayButton = (ImageView) findViewById(R.id.playBackPlay);
        mPlayButton.setOnClickListener(this);
        mSeekSlow = (ImageView) findViewById(R.id.playBackslow);
        mSeekSlow.setOnClickListener(this);
        mSeekFast = (ImageView) findViewById(R.id.playBackfast);
        mSeekFast.setOnClickListener(this);
        mCloseCell = (ImageView) findViewById(R.id.close_camera);
        mCloseCell.setOnClickListener(this);

        mPageTips = (PageTips) findViewById(R.id.preview_pageTips);
        setPageTips();
    }

    /**
     * Works out the page count with ceiling division. With DEFAULTWINCOUNT 4: 4 cells per page
     * gives 1 page and the tips are hidden; 3 cells per page gives 4/3 = 1 with remainder 1, so 2
     * pages. A page size of 0 would throw ArithmeticException.
     */
    private void setPageTips() {
        int curPage = mPlayWindow.getCurrentPage() + 1;
        int pageNumber = mPlayWindow.getPageCellNumber();
        int totalPage = 0;
        if (DEFAULTWINCOUNT % pageNumber == 0) {
            totalPage = DEFAULTWINCOUNT / pageNumber;
        } else {
            totalPage = DEFAULTWINCOUNT / pageNumber + 1;
        }
        mPageTips.setCurrentTip(totalPage, curPage, true);
        if (totalPage == 1) {
            mPageTips.setVisibility(View.GONE);
        } else {
            mPageTips.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mActivity = PlaybackActivity.this;
        // getExtras() returns null when the intent has no extras, which fails here. A missing
        // "dId" key reads as 0.
        mDeviceId = getIntent().getExtras().getInt("dId");
        mPlaybackManager = new PlaybackManager();
        mPlaybackManager.setCallBack(this);
    }

    /**
     * Asks the window to start playback of the cell again without blocking.
     */
    public void onReflash(final int nWinIndex) {
        mPlayWindow.playAsync(nWinIndex);
    }

    @Override
    public void onPlayerResult(int nWinIndex, int errorCode, int playType) {
        // A null camera always reports failure (MSG_PLAY_FAIL). Otherwise deviceID is parsed with
        // Integer.valueOf, which throws on non-numeric text. A missing channel or device is also
        // reported as failure.
        DirectPBCamera camera = (DirectPBCamera) mPlayWindow.getCamera(nWinIndex);
        if (camera == null) {
            postHandle(nWinIndex, ErrorHelper.getError(errorCode, mActivity),
                    PlayWindowControl.MSG_PLAY_FAIL);
        } else {
            int did = Integer.valueOf(camera.loginParam.deviceID);
            int cannelNum = camera.channel;
            Channel channel = ChannelManager.instance().getChannelByDIDAndNum(did, cannelNum);
            Device device = DeviceManager.instance().getDeviceByID(did);
            if (channel == null || device == null) {
                postHandle(nWinIndex, getString(R.string.mm_push_chn_not_exist),
                        PlayWindowControl.MSG_PLAY_FAIL);
                return;
            }
            String deviceName = device.getDeviceName();
            String channelNme = channel.getName();
            // "device-channel" label, used as toolbar text on success and appended to the error
            // text on failure.
            String textName = deviceName + "-" + channelNme;
            // errorCode 1 is the success case. playType 0 posts MSG_PLAY_SUCCUSS, which mHandler
            // treats as playSuccess. playType 4 posts MSG_SEEK_SUCCUSS, which only sets the
            // PLAYING icon. Any other playType posts nothing.
            if (errorCode == 1) {
                if (playType == 0) {
                    postHandle(nWinIndex, textName, PlayWindowControl.MSG_PLAY_SUCCUSS);
                } else if (playType == 4) {
                    postHandle(nWinIndex, textName, PlayWindowControl.MSG_SEEK_SUCCUSS);
                }
            } else {
                postHandle(nWinIndex, ErrorHelper.getError(errorCode, mActivity) + " - " + textName
                        , PlayWindowControl.MSG_PLAY_FAIL);
            }
        }
    }

    @Override
    public void onOpenDeviceList(final int nWinIndex) {
    }

    @Override
    public void onOpenChannelList(final int nWinIndex) {
        openChannelList();
    }

    /**
     * Sends the previous range, the channels the manager already has open and the device id. The
     * chosen channel comes back in onActivityResult under OPEN_DEVICE_LIST.
     */
    private void openChannelList() {
        Intent i = new Intent();
        i.putExtra("lastStartTime", lastStartTime);
        i.putExtra("lastEndTime", lastEndTime);
        i.putIntegerArrayListExtra("openChannels", mPlaybackManager.getOpenedChannels());
        i.putExtra("mDeviceId", mDeviceId);
        i.setClass(mActivity, ChannelListActivity.class);
        startActivityForResult(i, OPEN_DEVICE_LIST);
    }

    @Override
    public void onStreamStartRequest(int nWinIndex) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_DEVICE_LIST && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            // An empty result bundle returns early, so no cell is switched into the PROGRESS
            // state.
            if (b == null || b.isEmpty()) {
                return;
            }
            int channelId = b.getInt("channelId");
            Log.d("playback_debug",String.valueOf(channelId));
            openChannel(b);
        }

    }

    /**
     * Marks the selected cell as PROGRESS before the bundle is read. Missing time keys read as 0
     * and a missing channelId as -1. The channel is then added to the selected cell, which matches
     * the cell marked above as long as the selection does not change between the two calls.
     */
    private void openChannel(Bundle b) {
        mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS,
                mPlayWindow.getSelectedWindowIndex(), null);
        int channelId = b.getInt("channelId", -1);
        int sYear = b.getInt("startYear", 0);
        int sMonth = b.getInt("startMonth", 0);
        int sDay = b.getInt("startDay", 0);
        int sHour = b.getInt("startHour", 0);
        int sMinute = b.getInt("startMinute", 0);
        int sSecond = b.getInt("startSecond", 0);
        int eYear = b.getInt("endYear", 0);
        int eMonth = b.getInt("endMonth", 0);
        int eDay = b.getInt("endDay", 0);
        int eHour = b.getInt("endHour", 0);
        int eMinute = b.getInt("endMinute", 0);
        int eSecond = b.getInt("endSecond", 0);
        NET_TIME startTime = TimeUtils.toNetTime(sYear, sMonth, sDay, sHour, sMinute, sSecond);
        NET_TIME endTime = TimeUtils.toNetTime(eYear, eMonth, eDay, eHour, eMinute, eSecond);
        // Stored so that openChannelList can hand the same range back on the next pick.
        lastStartTime = startTime.toString();
        lastEndTime = endTime.toString();
        mPlaybackManager.addChannel(mPlayWindow.getSelectedWindowIndex(), channelId, startTime,
                endTime);
    }

    /**
     * Refreshes the tips, rebuilds the window components for the new page, and then visits that
     * page's cell positions. begin is page times page size: page 1 with 4 cells covers positions 4
     * to 7. getWinIndex maps each position to a window index.
     */
    @Override
    public void onPageChange(int nCurPage, int nOldPage, int opType) {
        setPageTips();
        mPlaybackManager.initWindowComponent(mPlayWindow.getPageCellNumber(), nCurPage);

        int begin = nCurPage * mPlayWindow.getPageCellNumber();
        int end = begin + mPlayWindow.getPageCellNumber();
        for (int i = begin; i < end; i++) {
            int winIdx = mPlayWindow.getWinIndex(i);
            if (winIdx == mPlayWindow.getSelectedWindowIndex()) {
                updatePlayBtn(winIdx);
            }

            // Cells still querying records show the spinner again after the page switch.
            if (mPlaybackManager.isQueryRecord(winIdx)) {
                mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, winIdx, "");
            }

        }
    }

    @Override
    public void onPlayStatusChanged(int winIndex, int playStatus) {
        // The shared play button is set from playStatus alone; winIndex is not consulted.
        updatePlayBtnAsync(playStatus);
    }

    @Override
    public void onProgressChanged(DateSeekBar seekBar, float progress, float lastProgress) {

    }

    /**
     * Shows PROGRESS on the selected cell while the user drags, but only if a camera is open
     * there.
     */
    @Override
    public void onStartTrackingTouch(DateSeekBar seekBar, float progress, float difference) {
        int winIndex = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.getCamera(winIndex) != null) {
            mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, winIndex, "");
        }
    }

    @Override
    public void onStopTrackingTouch(DateSeekBar seekBar, long checkedTime, int winIndex) {
        if (mPlayWindow.getCamera(winIndex) != null) {
            PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex,
                    "winCell");
            if (cell != null) {
                long time = mPlaybackManager.getSeekTime(checkedTime, cell);
                if (time == -1L) {
                    seekBar.setProgress(cell.getCurPos());
                    mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, winIndex, "");
                } else {
                    mPlaybackManager.seek(winIndex, time);
                }
            }
        }
    }

    @Override
    public void onStopZoom(DateSeekBar seekBar, float oldScale) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.playBackPlay:
                // Play/pause and both speed buttons act only on the selected cell.
                mPlaybackManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
                break;

            case R.id.playBackslow:
                mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false);
                break;
            case R.id.close_camera:
                // Closes every cell, then clears the timeline and takes the button state from
                // window 0.
                mPlaybackManager.closeAll();
                clearTimeBar();
                updatePlayBtn(0);
                break;
            case R.id.playBackfast:
                mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onQueryReordFaild(int nWinIndex, int winErrorCode) {
        // A failed record query closes the cell and shows the translated error in it.
        mPlaybackManager.closeWindow(nWinIndex, ErrorHelper.getError(winErrorCode, mActivity));
    }

    @Override
    public void onClearTimeBar(int nWinIndex) {
        // -1 stands for any window. Otherwise the bar is cleared only when the event concerns the
        // cell it is showing.
        if (nWinIndex == -1 || nWinIndex == mPlayWindow.getSelectedWindowIndex()) {
            clearTimeBar();
        }
    }

    /**
     * Posted to mHandler so callers off the main thread can use it. Resets the bar and shows the
     * play icon.
     */
    private void clearTimeBar() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mSeekBar != null) {
                    mSeekBar.clear();
                }
                if (mPlayButton != null) {
                    mPlayButton.setImageResource(R.drawable.playback_play_s);
                }
            }
        };
        mHandler.post(runnable);

    }

    /**
     * Player status 0 shows the pause icon; any other status shows the play icon. The icon is set
     * directly, so callers must already be on the main thread.
     */
    private void updatePlayBtn(int winIndex) {
        int status = mPlayWindow.getPlayerStatus(winIndex);
        if (status == 0) {
            mPlayButton.setImageResource(R.drawable.playback_pause_s);
        } else {
            mPlayButton.setImageResource(R.drawable.playback_play_s);
        }
    }

    /**
     * Acts only for the selected cell, and never mid-drag. A cell with no camera points the bar at
     * that window and clears it. A camera without a "winCell" flag clears the bar. Otherwise a
     * posted Runnable builds clips from the cell's record files and applies its start date, clips,
     * scale and position.
     */
    private void upDateTimeBar(final int windowIndex) {
        if (windowIndex == mPlayWindow.getSelectedWindowIndex() && mSeekBar != null) {
            // 拖动时间轴的时候，不更新
            if (mSeekBar.isPressed()) {
                return;
            }
            if (mPlayWindow.isCameraExist(windowIndex)) {
                if (mPlayWindow.getFlag(windowIndex, "winCell") != null) {
                    final PlaybackWinCell windoWinCell = (PlaybackWinCell) mPlayWindow.getFlag(
                            windowIndex, "winCell");
                    if (windoWinCell == null) {
                        mSeekBar.setWinIndex(windowIndex);
                        clearTimeBar();
                        return;
                    } else {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ClipRect> clips = getTimeSlices(
                                        windoWinCell.getRecordfiles(), windoWinCell.getStartDate());
                                if (mIsPortrait) {
                                    mSeekBar.setWinIndex(windowIndex);
                                    mSeekBar.setStartDate(windoWinCell.getStartDate());
                                    mSeekBar.setClipRects(clips);
                                    mSeekBar.setScale(windoWinCell.getmCurScale());
                                    mSeekBar.setProgress(windoWinCell.getCurPos());
                                }
                            }
                        };
                        mHandler.post(runnable);
                    }
                } else {
                    clearTimeBar();
                    return;
                }
            } else {
                mSeekBar.setWinIndex(windowIndex);
                clearTimeBar();
                return;
            }
        }
    }

    /**
     * Converts each record file to second offsets from the bar's start date. With a 00:00 start, a
     * file from 08:30:00 to 09:00:00 becomes ClipRect(30600, 32400). A null list returns null and
     * an empty list returns an empty list. Files that begin before the start date give negative
     * offsets.
     */
    private ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> mRecordfiles,
            Date timeBarStartDate) {
        if (mRecordfiles == null) {
            return null;
        }
        ArrayList<ClipRect> clips = new ArrayList<ClipRect>();

        for (NET_RECORDFILE_INFO info : mRecordfiles) {
            long start = (TimeUtils.NetTimeToData(info.starttime).getTime() - timeBarStartDate
                    .getTime()) / 1000;
            long end = (TimeUtils.NetTimeToData(info.endtime).getTime() - timeBarStartDate.getTime())
                    / 1000;
            ClipRect cp = new ClipRect(start, end);
            clips.add(cp);
        }
        return clips;
    }

    /**
     * Packs the window index into arg1, the text into obj and the message type into what. The
     * message is handled later in mHandler.handleMessage on the handler's thread.
     */
    private void postHandle(int winIndex, String toolBarText, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = toolBarText;
        mHandler.sendMessage(msg);
    }

    /**
     * Position is in seconds from the cell's start date. A frame at 08:45:10 against a 00:00 start
     * gives 31510. It is stored for every cell, so switching cells restores the position, but the
     * bar moves only for the selected cell and only when it is not being dragged.
     */
    @Override
    public void onPlayerTime(final int winIndex, Time ptevt) {
        PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex,
                "winCell");
        if (cell != null) {
            final float curPos = ptevt.toSeconds() - cell.getStartDate().getTime() / 1000;
            cell.setCurPos(curPos);
            if (!mSeekBar.isPressed() && winIndex == mPlayWindow.getSelectedWindowIndex()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mSeekBar.setProgress(curPos);
                    }
                };
                mHandler.post(runnable);
            }
        }
    }

    @Override
    public void onPlayFinished(final int winIndex) {
        PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex,
                "winCell");
        if (cell != null) {

            // Rewinds the stored position to the first record file's start. This requires a
            // non-empty record list, otherwise get(0) throws.
            float curPos = TimeUtils.NetTimeToSecode(cell.getRecordfiles().get(0).starttime)
                    - cell.getStartDate().getTime() / 1000;
            cell.setCurPos(curPos);

            // On the handler thread: stop the cell, reset its speed icon to 1.0, refresh the
            // button and timeline, stop the EPTZ flashing, and show REPLAY.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mPlayWindow.stopAsync(winIndex);
                    mPlaybackManager.upDateSpeedIcon(winIndex, TOOLBAR_SPEED_INDEX, 1.0f);
                    updatePlayBtn(winIndex);
                    upDateTimeBar(winIndex);
                    mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX,
                            IWindowComponent.FlashMode.Normal);
                    mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, winIndex,
                            null);
                }
            };

            mHandler.post(runnable);
        }
    }

    /**
     * Built as a field during construction, so it is bound to the main looper. Messages are
     * dropped while isActivityShowing() is false. Runnables passed to post never reach
     * handleMessage, so that check does not apply to them.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            if (!isActivityShowing()) {
                return;
            }
            switch (msg.what) {
                case PlayWindowControl.MSG_PLAY_SUCCUSS:
                    int winIndex = msg.arg1;
                    String textName = (String) msg.obj;
                    // The manager marks the cell as playing with its label before the button and
                    // bar read that cell's state.
                    mPlaybackManager.playSuccess(winIndex, textName);
                    updatePlayBtn(winIndex);
                    upDateTimeBar(winIndex);
                    break;
                case PlayWindowControl.MSG_SEEK_SUCCUSS:
                    int winIndex1 = msg.arg1;
                    String textName1 = (String) msg.obj;
                    mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, winIndex1, textName1);
                    break;
                case PlayWindowControl.MSG_PLAY_FAIL:
                    int winIndex2 = msg.arg1;
                    // The failure text is always shown in the cell, but the timeline is cleared
                    // only if that cell is the selected one.
                    mPlaybackManager.playFaild(winIndex2, (String) msg.obj);
                    if (winIndex2 == mPlayWindow.getSelectedWindowIndex()) {
                        clearTimeBar();
                    }
                    break;
                case PlayWindowControl.MSG_RECORD_STOP:
                    int winIndex3 = msg.arg1;
                    String err = (String) msg.obj;
                    // Stops the record button flashing and shows the text as a toast. It
                    // re-enables dragging for the selected cell, undoing the setCanTouch(false)
                    // applied when a recording cell is selected.
                    mPlayWindow.stopToolbarBtnFlash(winIndex3, TOOLBAR_RECORD_INDEX,
                            IWindowComponent.FlashMode.Normal);
                    showToast(err);
                    if (winIndex3 == mPlayWindow.getSelectedWindowIndex()) {
                        mSeekBar.setCanTouch(true);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        // Reselecting the same index does nothing. An empty cell clears the bar. A recording cell
        // locks dragging before the timeline is redrawn.
        if (newIndex != oldIndex) {
            if (mPlayWindow.getCamera(newIndex) == null) {
                mSeekBar.setWinIndex(newIndex);
                clearTimeBar();
            } else {
                if (mPlayWindow.isRecording(newIndex)) {
                    mSeekBar.setCanTouch(false);
                } else {
                    mSeekBar.setCanTouch(true);
                }
                upDateTimeBar(newIndex);
            }
            updatePlayBtn(newIndex);
        }
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
    }

    @Override
    public void onError(int errorCode, Bundle data) {

    }

    @Override
    public void onStop() {
        // Only the current page's cells are handled. Cells still querying are closed and reset to
        // NORMAL. Cells with a camera are stopped with the disconnected text and their speed icon
        // is reset. The button is forced to the play icon with status 1. super.onStop runs last.
        int begin = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
        int end = begin + mPlayWindow.getPageCellNumber();
        for (int i = begin; i < end; i++) {
            int winId = mPlayWindow.getWinIndex(i);
            if (mPlaybackManager.isQueryRecord(winId)) {
                mPlaybackManager.closeWindow(winId, "");
                mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, winId, "");
            } else if (mPlayWindow.isCameraExist(winId)) {
                mPlayWindow.stopToolbarBtnFlash(winId, TOOLBAR_EPTZ_INDEX,
                        IWindowComponent.FlashMode.Normal);
                String msg = getResources().getString(R.string.mm_dev_state_disconnected);
                mPlaybackManager.stopWindow(winId, msg);
                mPlaybackManager.upDateSpeedIcon(winId, TOOLBAR_SPEED_INDEX, 1.0f);
                updatePlayBtnAsync(1);
            }
        }
        super.onStop();
    }

    /**
     * Sets the icon directly without posting. Status 0 shows the pause icon, statuses 1 to 4 show
     * the play icon, and any other value leaves the icon unchanged.
     */
    private void updatePlayBtnAsync(int status) {
        switch (status) {
            case 0:
                mPlayButton.setImageResource(R.drawable.playback_pause_s);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                mPlayButton.setImageResource(R.drawable.playback_play_s);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The window and seek bar listeners are removed before all cells are closed and the
        // manager is uninitialised. The player event listener stays set.
        clearAllListeners();
        mPlaybackManager.closeAll();
        mPlaybackManager.unInit();
        super.onDestroy();
    }

    private void clearAllListeners() {
        if (mPlayWindow != null) {
            mPlayWindow.setWindowListener(null);
        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nWinCount) {
    }

    @Override
    public void onDisConnect(final String devIp, int devPort, final int deviceId) {
        // Runs on the main thread. Stops only current-page cells whose camera's device id parses
        // to the disconnected deviceId, and only when both the device and the channel are found.
        // It shows "disconnected - device - channel" and resets the speed icon to 1.0. parseInt
        // throws on a non-numeric id.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int begin = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
                int end = begin + mPlayWindow.getPageCellNumber();
                for (int i = begin; i < end; i++) {
                    int winIdx = mPlayWindow.getWinIndex(i);
                    DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(winIdx);

                    if (camera != null) {
                        Device device = DeviceManager.instance().getDeviceByID(deviceId);
                        if (device != null && deviceId == Integer.parseInt(camera.loginParam.deviceID)) {
                            Channel channel = ChannelManager.instance().getChannelByDIDAndNum(
                                    deviceId, camera.channel);
                            if (channel != null) {
                                String msg = mActivity
                                        .getString(R.string.mm_dev_state_disconnected)
                                        + " - "
                                        + device.getDeviceName()
                                        + " - "
                                        + channel.getName();

                                mPlaybackManager.stopWindow(winIdx, msg);
                                mPlaybackManager.upDateSpeedIcon(winIdx, TOOLBAR_SPEED_INDEX, 1.0f);

                            }
                        }
                    }
                }
            }
        });
    }
}
