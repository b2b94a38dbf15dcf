/*
 * Drives the playback play window: it turns a channel choice into a record-file query, then a
 * playing camera, and passes player events on to a PlaybackCallback. addChannel looks up the
 * channel and device and starts a QueryRecordFileTask, keyed by window. onQueryRecordResult builds
 * a PlaybackWinCell from the returned files, stores it on the window as the "winCell" flag, and
 * calls addCamera, which starts playback. Play, pause, resume and seek go through helpers that
 * pick the async window calls for TYPE_PLAYBACK, or else the sync calls, reporting each result
 * code through onPlayerResult.
 */
package com.mm.arc.device.playback;

import android.view.View;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.arc.R;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.playback.QueryRecordFileTask;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.playcontrol.PlayWindowControl;
import com.mm.arc.utility.ErrorHelper;
import com.mm.arc.utility.TimeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackManager extends PlayWindowControl implements QueryRecordFileTask.OnQueryRecordResultListener{
	
	/**
	 * Kept alongside the one passed to super.setCallBack so playback-only events can be sent; null
	 * until setCallBack and again after unInit, and every use is null-checked.
	 */
	private PlaybackCallback mCallback;
	
	/**
	 * Pending record queries by window index; an entry exists from addChannel until the result
	 * arrives or the window is closed, which is what isQueryRecord reports.
	 */
	private Map<Integer, QueryRecordFileTask> mQueryRecordTaskMap;
	/**
	 * Zero-length array used only as a monitor; every read and write of mQueryRecordTaskMap in
	 * this class is inside synchronized on it.
	 */
	private byte[] mTaskLock = new byte[0];
	public static final int TYPE_PLAYBACK = 0;
	public static final int TYPE_FILEPLAY = 1;
	private boolean mIsShowDeviceList = false;
	private static final float MAX_SPEED = 8f;
	/**
	 * Picks between the async player calls (TYPE_PLAYBACK) and the sync calls that report their
	 * result code through onPlayerResult.
	 */
	private int mSourceType = PlaybackManager.TYPE_PLAYBACK;
	/**
	 * Time in milliseconds of the last accepted open click, used to ignore repeats.
	 */
	private long lastTime;

	public PlaybackManager() {
		//录像查询任务集合
		mQueryRecordTaskMap = new HashMap<Integer, QueryRecordFileTask>();
	}
	
	/**
	 * 窗口按钮点击事件处理
	 */
	@Override
	public void onControlClick(int nWinIndex, IWindowListener.ControlType controlType) {
		if (controlType == IWindowListener.ControlType.Control_Open) {
			// 弹出通道、设备选择列表
			long currentTime = System.currentTimeMillis();
			// Clicks less than 1000 ms apart are dropped: with lastTime at 5000, a click at 5600
			// is ignored and one at 6000 opens the list.
			if (mCallback != null && currentTime - lastTime >= 1000) {
				lastTime = currentTime;
				mCallback.onOpenChannelList(nWinIndex);
			}
		} else if (controlType == IWindowListener.ControlType.Control_Reflash) {
			// 刷新窗口
			if (mCallback != null) {
				mCallback.onReflash(nWinIndex);
			}
		} else if (controlType == IWindowListener.ControlType.Control_Replay) {
			//播放、暂停
			switchPlayOrPaus(nWinIndex);
		}
	}
	
	/**
	 * 播放暂停切换
	 * @param winIndex
	 */
	public void switchPlayOrPaus(int winIndex) {
		if (mPlayWindow == null || mPlayWindow.getCamera(winIndex) == null) {
			return;
		}
		int state = mPlayWindow.getPlayerStatus(winIndex);
		boolean isFrameMode = false;
		// The "framePlay" flag may never have been set on a window, so a null flag counts as not
		// in frame mode.
		if (mPlayWindow.getFlag(winIndex, "framePlay") != null) {
			isFrameMode = ((Boolean) mPlayWindow.getFlag(winIndex, "framePlay")).booleanValue();
		}
		// Reported status; stays 1 when no branch below matches the player state.
		int playStatus = 1;
		// Leaving frame mode always reports 0; if the player had reached state 1 it is also
		// restarted, with audio if sound is on.
		if (isFrameMode) { // 逐帧播放模式
			stopPlayOneFrame(winIndex);
			playStatus = 0;
			if (state == 1) { // 逐帧播放结束后，开始播放
				play(winIndex);
				if (mIsSoundOn) {
					mPlayWindow.playAudio(winIndex);
				}
			}
		} else if (state == 0) {
			pause(winIndex);
			playStatus = 2;
		} else if (state == 2) {
			resume(winIndex);
			playStatus = 0;
		} else if (state == 1) { // 播放结束后，重新播放
			play(winIndex);
			if (mIsSoundOn) {
				mPlayWindow.playAudio(winIndex);
			}
			playStatus = 0;
		}
		if (mCallback != null) {
			mCallback.onPlayStatusChanged(winIndex, playStatus);
		}
	}
	
	
	//停止播放一帧
	private void stopPlayOneFrame(int winIndex) {
		if (mPlayWindow.getFlag(winIndex, "framePlay") != null) {
			boolean isFrameMode = ((Boolean) mPlayWindow.getFlag(winIndex, "framePlay"))
					.booleanValue();
			if (isFrameMode) {
				// Returns the window to continuous play and clears the flag, so later checks no
				// longer see frame mode.
				mPlayWindow.playContinuousFrame(winIndex);
				mPlayWindow.addFlag(winIndex, "framePlay", false);
			}
		}
	}
	
	/**
	 * 播放
	 * @param winIndex
	 */
	private void play(int winIndex) {
		if(mSourceType == PlaybackManager.TYPE_PLAYBACK) {
			mPlayWindow.playAsync(winIndex);
		} else {
			int errorNo = mPlayWindow.play(winIndex);
			if (mCallback != null) {
				// The third argument tags the call: 0 here for play, 2 for pause, 3 for resume and
				// 4 for seek.
				mCallback.onPlayerResult(winIndex, errorNo, 0);
			}
		}
		
	}
	
	/**
	 * 暂停
	 * @param winIndex
	 */
	private void pause(int winIndex) {
		if (mSourceType == PlaybackManager.TYPE_PLAYBACK) {
			mPlayWindow.pauseAsync(winIndex);
		} else {
			int errorNo = mPlayWindow.pause(winIndex);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, errorNo, 2);
			}
		}
	}
	
	/**
	 * 继续
	 * @param winIndex
	 */
	private void resume(int winIndex) {
		if(mSourceType == PlaybackManager.TYPE_PLAYBACK) {
			mPlayWindow.resumeAsync(winIndex);
		} else {
			int errorNo = mPlayWindow.resume(winIndex);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, errorNo, 3);
			}
		}
	}

	public void setShowDevList(boolean isShow) {
		mIsShowDeviceList = isShow;
	}

	public void setCallBack(PlaybackCallback callback) {
		// Both the parent and this class keep the callback; passing null clears it in both.
		super.setCallBack(callback);
		mCallback = callback;
	}

	public ArrayList<Integer> getOpenedChannels() {
		ArrayList<Integer> openedChannels = new ArrayList<Integer>();
		// Only window indices 0 to 3 are checked.
		for (int i = 0; i < 4; i++) {
			if (mPlayWindow.getCamera(i) != null) {
				Channel channel = getChannelByWindowIndex(i);
				int id = channel.getId();
				openedChannels.add(id);
			}
		}

		synchronized (mTaskLock) {
			// Channels still being queried count as opened too; an ID can be listed more than
			// once, as duplicates are not removed.
			for (Map.Entry<Integer, QueryRecordFileTask> entry : mQueryRecordTaskMap
					.entrySet()) {
				int id = entry.getValue().mChannel.getId();
				openedChannels.add(id);
			}
		}
		return openedChannels;
	}
	
	/**
	 * 添加通道
	 * @param winIndex 窗口号
	 * @param channelID 设备通道ID
	 * @param begin 开始时间
	 * @param end 结束时间
	 */
	public void addChannel(int winIndex, int channelID, NET_TIME begin, NET_TIME end) {
		Channel channel = ChannelManager.instance().getChannelByID(channelID);
		// A failed lookup is reported as UNKNOW_ERROR and no query is started.
		if(null == channel && mCallback != null) {
			mCallback.onQueryReordFaild(winIndex, ErrorHelper.UNKNOW_ERROR);
			return ;
		}
		Device device = DeviceManager.instance().getDeviceByChannelID(channelID);
		if(null == device && mCallback != null) {
			mCallback.onQueryReordFaild(winIndex, ErrorHelper.UNKNOW_ERROR);
			return ;
		}
		QueryRecordFileTask task = new QueryRecordFileTask(winIndex, device, channel, begin, end, this);
		// The task goes in the map before execute so closeWindow, cleanQueryTask and isQueryRecord
		// can see it; put replaces any earlier entry for the same window.
		synchronized (mTaskLock) {
			mQueryRecordTaskMap.put(winIndex, task);
		}
		task.execute();
	}

	@Override
	public void closeWindow(int nWinIndex, String toolbarString) {
		// A pending query is cancelled and dropped first, so its result no longer finds the
		// window's task in the map.
		synchronized (mTaskLock) {
			if (mQueryRecordTaskMap.containsKey(nWinIndex)) {
				QueryRecordFileTask task = mQueryRecordTaskMap.get(nWinIndex);
				task.cancel(true);
				mQueryRecordTaskMap.remove(nWinIndex);
			}
		}
		super.closeWindow(nWinIndex, toolbarString);
		// Speed 1 hides the speed image, resetting the window's speed indicator.
		this.upDateSpeedIcon(nWinIndex, PlaybackActivity.TOOLBAR_SPEED_INDEX, 1);
		if (mCallback != null) {
        	mCallback.onClearTimeBar(nWinIndex);
        	mCallback.onPlayStatusChanged(nWinIndex, 1);
        }	}
	
	/**
	 * 更新快进速度
	 * @param winIndex 窗口号
	 * @param index 索引
	 * @param iSpeed 速度
	 */
	public void upDateSpeedIcon(int winIndex, int index, float iSpeed) {
		// The image is made visible first; speed 1 then hides it, and each listed speed registers
		// its drawable under a string key and shows it.
		mPlayWindow.setToolbarImageVisible(winIndex, index, View.VISIBLE);
		if (iSpeed == 1.0f) {
			mPlayWindow.setToolbarImageVisible(winIndex, index, View.GONE);
		} else if (iSpeed == 0.5f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_2x_h", R.drawable.playback_1_2x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_1_2x_h");
		} else if (iSpeed == 0.25f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_4x_h", R.drawable.playback_1_4x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_1_4x_h");
		} else if (iSpeed == 0.125f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_8x_h", R.drawable.playback_1_8x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_1_8x_h");
		} else if (iSpeed == 2f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_2x_h", R.drawable.playback_2x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_2x_h");
		} else if (iSpeed == 4f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_4x_h", R.drawable.playback_4x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_4x_h");
		} else if (iSpeed == 8f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_8x_h", R.drawable.playback_8x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_8x_h");
		}
	}
	
	@Override
	public void onQueryRecordResult(int result, int windowIndex, Device device, int channelID,
			int channelNum, List<NET_RECORDFILE_INFO> recorsFiles, int playbackType) {
		// Result 0 is treated as success with a non-empty file list, since the first and last
		// entries are read without a size check.
		if (result == 0) {
			//录像文件列表不为空。
			NET_TIME starttime = recorsFiles.get(0).starttime;
			NET_TIME endtime = recorsFiles.get(recorsFiles.size() - 1).endtime;
			
			Date sTime = TimeUtils.NetTimeToData(starttime);
			Date eTime = TimeUtils.NetTimeToData(endtime);

			PlaybackWinCell cell = new PlaybackWinCell();
			cell.setStartDate(TimeUtils.NetTimeToDataEX(starttime));
			cell.setRecordfiles(recorsFiles);
			// Offset in seconds between the two converted start dates; the long division truncates
			// before the value becomes a float.
			float curPos = (sTime.getTime() - cell.getStartDate().getTime()) / 1000;
			cell.setCurPos(curPos);
			long total = (eTime.getTime() - sTime.getTime()) / 1000;
			// A zero-length span would divide by zero below; forcing 1 second makes the scale
			// 172800.
			if (total == 0) {
				total = 1;
			}
			// Two days in seconds over the span: total 3600 gives 48.0, total 100000 gives 1.728,
			// and a span longer than two days gives a scale below 1.
			float scale = 172800f / total;
			cell.setmCurScale(scale);

			// The cell is stored before addCamera so it is on the window by the time playback
			// starts.
			mPlayWindow.addFlag(windowIndex, "winCell", cell);
			addCamera(windowIndex, device, channelNum, starttime, endtime, playbackType);
		} else {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(windowIndex, result);
			}
		}
		// Removed on both success and failure, so isQueryRecord turns false once any result has
		// arrived.
		synchronized (mTaskLock) {
			mQueryRecordTaskMap.remove(windowIndex);
		}
	}

	public void addCamera(int winIndex, Device device, int channelNum, NET_TIME start, NET_TIME end, int playbackType) {
		if (mPlayWindow == null) {
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, -1, 0);
			}
			return;
		}
		// Connection details for the device are copied into a fresh LoginParam for the camera.
		DeviceLoginInfo loginInfo = ArcLoginModule.instance().getLoginDevice(device);
		DirectPBCamera camera = new DirectPBCamera();
		LoginParam loginParam = new LoginParam();
		loginParam.setDeviceID(loginInfo.getDeviceID());
		loginParam.setDeviceSequence(loginInfo.getDeviceSequence());
		loginParam.setDomain(loginInfo.getDomain());
		loginParam.setLoginType(loginInfo.getLoginDeviceType());
		loginParam.setP2pServer(loginInfo.getP2pServer());
		loginParam.setPassWord(loginInfo.getPassWord());
		loginParam.setPort(loginInfo.getPort());
		loginParam.setUser(loginInfo.getUser());
		camera.loginParam = loginParam;
		camera.channel = channelNum;
		camera.streamType = playbackType;
		// Begin and end are given in seconds, the same unit getSeekTime works in.
		camera.beginTime = TimeUtils.NetTimeToSecode(start);
		camera.endTime = TimeUtils.NetTimeToSecode(end);
		mPlayWindow.addCamera(winIndex, camera);
		// Starting playback is part of adding the camera; in TYPE_PLAYBACK it is asynchronous.
		play(winIndex);
	}
	
	@Override
    public void onPlayerTime(int winIndex, Time time) {
		super.onPlayerTime(winIndex, time);
    	if(mCallback != null) {
    		mCallback.onPlayerTime(winIndex, time);
    	}
    }
	
	/**
	 * 检查拖动时间是否合法
	 * @param userSeek
	 * @param cell
	 * @return
	 */
	public long getSeekTime(long userSeek, PlaybackWinCell cell) {
		if (cell == null) {
			return -1;
		}

		List<NET_RECORDFILE_INFO> recordfiles = cell.getRecordfiles();
		if (recordfiles == null || recordfiles.size() == 0) {
			return -1;
		}

		if (userSeek < TimeUtils.NetTimeToSecode(recordfiles.get(0).starttime)) {
			userSeek = TimeUtils.NetTimeToSecode(recordfiles.get(0).starttime);
		} else if (userSeek > TimeUtils.NetTimeToSecode(recordfiles.get(recordfiles.size() - 1).endtime)) {
			return -1;
		} else {
			for (int i = 0; i < recordfiles.size(); i++) {
				NET_RECORDFILE_INFO recordFileInfo = recordfiles.get(i);
				if (userSeek >= TimeUtils.NetTimeToSecode(recordFileInfo.starttime) && userSeek <= TimeUtils.NetTimeToSecode(recordFileInfo.endtime)) {
					return userSeek;
				}

				if (i < recordfiles.size() - 1) {
					NET_RECORDFILE_INFO nextRecordFileInfo = recordfiles.get(i + 1);

					if (userSeek > TimeUtils.NetTimeToSecode(recordFileInfo.endtime) && userSeek < TimeUtils.NetTimeToSecode(nextRecordFileInfo.starttime)) {
						userSeek = TimeUtils.NetTimeToSecode(nextRecordFileInfo.starttime);
						return userSeek;
					}
				}
			}
			return -1;
		}
		return userSeek;
	}
	
	/**
	 * 跳转播放
	 * @param winIndex 窗口号
	 * @param time 时间
	 */
	private void seek(int winIndex, Time time) {
		if(mSourceType == PlaybackManager.TYPE_PLAYBACK) {
			mPlayWindow.seekAsync(winIndex, time);
		} else {
			int errorNo = mPlayWindow.seek(winIndex, time);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, errorNo, 4);
			}
		}
	}
	
	/**
	 * 跳转播放
	 * @param winIndex
	 * @param seekTime
	 */
	 public void seek(int winIndex, long seekTime) {
		// Nothing happens unless the window exists and has a camera.
		if (mPlayWindow == null || mPlayWindow.getCamera(winIndex) == null) {
			return;
		}

		stopPlayOneFrame(winIndex);

		int state = mPlayWindow.getPlayerStatus(winIndex);
		// In state 1 play restarts first; only TYPE_PLAYBACK then seeks, so file play restarts
		// from the beginning.
		if (state == 1) { // 播放结束时，重新播放
			play(winIndex);
			if (mIsSoundOn) {
				mPlayWindow.playAudio(winIndex);
			}
			if (mSourceType == PlaybackManager.TYPE_PLAYBACK) {
				Time time = new Time(seekTime);
				seek(winIndex, time);
			}
		} else {
			Time time = new Time(seekTime);
			seek(winIndex, time);
		}
		// A paused window is seeked and then resumed, so any seek leaves the window reported as
		// playing.
		if (state == 2) {
			resume(winIndex);
		}
		if (mCallback != null) {
			mCallback.onPlayStatusChanged(winIndex, 0);
		}
	}
	 
	 /**
	  * 播放结束
	  * @param winIndex 窗口号
	  */
	 @Override
	 public void onPlayFinished(int winIndex) {
		 super.onPlayFinished(winIndex);
		if (mCallback != null) {
			mCallback.onPlayFinished(winIndex);
		}
	}
	 
	/**
	 * 快进播放
	 * @param nWinIndex 窗口号
	 * @param setSpeedUp
	 */
	public void setSpeed(int nWinIndex, boolean setSpeedUp) {
		if (mPlayWindow == null) {
			return;
		}

		if (!mPlayWindow.isCameraExist(nWinIndex)) {
			return;
		}

		stopPlayOneFrame(nWinIndex);
		// Speed is only changed once the stream is playing and the player is not in state 1.
		if (mPlayWindow.isStreamPlayed(nWinIndex)) {
			if (mPlayWindow.getPlayerStatus(nWinIndex) != 1) {
				float speed = mPlayWindow.getPlaySpeed(nWinIndex);
				if ((setSpeedUp) && (2.0f * speed <= 8.0f)) {
					speed *= 2.0f;
				} else if ((!setSpeedUp) && (speed / 2.0f >= 0.125f)) {
					speed /= 2.0f;
				}
				// Set even when the limit left the speed unchanged.
				mPlayWindow.setPlaySpeed(nWinIndex, speed);
				upDateSpeedIcon(nWinIndex, PlaybackActivity.TOOLBAR_SPEED_INDEX, speed);

				if (mCallback != null) {
					mCallback.onPlayStatusChanged(nWinIndex, 0);
				}
				// A paused window is resumed, in line with the status 0 just reported.
				if (mPlayWindow.getPlayerStatus(nWinIndex) == 2) {
					resume(nWinIndex);
				}
			}
		}
	}

	@Override
	public void closeAll() {
		cleanQueryTask();
		super.closeAll();
		// Only cells on the current page get their speed icon reset: page 1 with 4 cells per page
		// resets indices 4 to 7.
		int startIndex = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
		for (int index = startIndex; index < mPlayWindow.getPageCellNumber()+startIndex; index++) {
			upDateSpeedIcon(index, PlaybackActivity.TOOLBAR_SPEED_INDEX, 1);
		}
		if (mCallback != null) {
			// -1 is passed in place of a window index, as every window was closed.
			mCallback.onClearTimeBar(-1);
			mCallback.onPlayStatusChanged(-1, 1);
		}
	}
	
	public void cleanQueryTask() {
		synchronized (mTaskLock) {
			for (Map.Entry<Integer, QueryRecordFileTask> entry : mQueryRecordTaskMap.entrySet()) {
				QueryRecordFileTask task = entry.getValue();
				// Each pending task is cancelled before the map is cleared, so no query keeps
				// running untracked.
				task.cancel(true);
			}
			mQueryRecordTaskMap.clear();
		}
	}
	
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		super.onSelectWinIndexChange(newWinIndex, oldWinIndex);
		if (mCallback != null) {
			mCallback.onSelectWinIndexChange(newWinIndex, oldWinIndex);
		}
	}
	
	public boolean isQueryRecord(int index) {
		synchronized (mTaskLock) {
			if (mQueryRecordTaskMap.containsKey(index)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
    public void unInit() {
    	// Queries are cancelled and windows closed while mCallback is still set, so the closing
    	// callbacks still go out; it is cleared before the parent tears down.
    	cleanQueryTask();
    	closeAll();
        mCallback = null;
        super.unInit();
    }
	
	@Override
	public boolean onWindowDBClick(int nWinIndex, int nType) {
		// Returns true only when a zoomed window was reset to its original size, telling the
		// caller the double click was used.
		boolean consume = false;
		float scale = mPlayWindow.getScale(nWinIndex);
        if (scale > 1.0f) {  //恢复原始大小
        	mPlayWindow.setIdentity(nWinIndex);
        	mPlayWindow.stopToolbarBtnFlash(nWinIndex, PlaybackActivity.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
			consume = true;
        }
		return consume;
	}
	
	@Override
	public void onEZooming(int winIndex, float scaling) {
		super.onEZooming(winIndex, scaling);
        if(mPlayWindow != null) {
        	// The EPTZ toolbar button flashes while the window is zoomed in and stops once the
        	// scale is back to 1 or below.
        	if (scaling <= 1.0f) {  //恢复原始大小
            	mPlayWindow.stopToolbarBtnFlash(winIndex, PlaybackActivity.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            } else {
            	mPlayWindow.startToolbarBtnFlash(winIndex, PlaybackActivity.TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            }
        }
	}
	public void initWindowComponent(int curSplit, int curPage) {
		// Positions run from curSplit*curPage to curSplit*(curPage+1)-1, e.g. split 4 on page 2
		// gives 8 to 11, each mapped to a window index through getWinIndex.
		int startIndex = curSplit * curPage;
		int endIndex = curSplit * (curPage + 1);
        for (int i = startIndex; i < endIndex; i++) {
        	int wndIndex = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(wndIndex) == null) {
            	showOpenWindow(wndIndex);
            } else {
            	// Player states 0 and 2 both show as playing, 1 as replay, 3 as waiting, 4 as
            	// refreshing; any other state shows the open icon.
            	switch (mPlayWindow.getPlayerStatus(wndIndex)) {
                    case 0:
                    case 2:
                    	showPlayingWindow(wndIndex);
                        break;
                    case 1:
                    	showRePlayingWindow(wndIndex);
                        break;
                    case 3:
                    	showWaitingWindow(wndIndex);
                        break;
                    case 4:
                    	showRefreshingWindow(wndIndex);
                        break;
                    default:
                    	showOpenWindow(wndIndex);
                }
            }
            
        }
    }
	
	public void showOpenWindow(int wndIndex) {
		// Each show method except the playing one also resets the speed icon to 1, hiding it.
		setIconMode(WIN_STATES.NORMAL, wndIndex, null);
		this.upDateSpeedIcon(wndIndex, PlaybackActivity.TOOLBAR_SPEED_INDEX, 1);
    }
	
	public void showPlayingWindow(int wndIndex) {
		setIconMode(WIN_STATES.PLAYING, wndIndex, null);
    }
	
	public void showWaitingWindow(int wndIndex) {
		setIconMode(WIN_STATES.PROGRESS, wndIndex, null);
		this.upDateSpeedIcon(wndIndex, PlaybackActivity.TOOLBAR_SPEED_INDEX, 1);
    }
	
	public void showRefreshingWindow(int wndIndex) {
		setIconMode(WIN_STATES.REFRESH, wndIndex, null);
		this.upDateSpeedIcon(wndIndex, PlaybackActivity.TOOLBAR_SPEED_INDEX, 1);
    }
	
	public void showRePlayingWindow(int wndIndex) {
		setIconMode(WIN_STATES.REPLAY, wndIndex, null);
		this.upDateSpeedIcon(wndIndex, PlaybackActivity.TOOLBAR_SPEED_INDEX, 1);
    }
}
