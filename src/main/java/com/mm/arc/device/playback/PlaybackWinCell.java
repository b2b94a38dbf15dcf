/*
 * Holds one window's playback data: the record files, the start date, the current position in
 * seconds, and the time-bar scales. PlaybackManager fills it once a record query succeeds and
 * stores it on the window as the "winCell" flag; getSeekTime reads its file list.
 */
package com.mm.arc.device.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

public class PlaybackWinCell {
    private List<NET_RECORDFILE_INFO> mRecordfiles;
	private float mCurPos = 0f;

	private Date mStartDate;// 用于计算TIME以Date格式存储时间
	private int mTimeBarScale = 1;
	/**
	 * Set to 172800 divided by the recorded span in seconds; 1.0 until then.
	 */
	private float mCurScale = 1.0f;
	
	public float getCurPos() {
		return mCurPos;
	}

	public void setCurPos(float mCurPos) {
		this.mCurPos = mCurPos;
	}

	public List<NET_RECORDFILE_INFO> getRecordfiles() {
		return mRecordfiles;
	}

	public void setRecordfiles(List<NET_RECORDFILE_INFO> mRecordfiles) {
		this.mRecordfiles = mRecordfiles;
	}

	public int getmTimeBarScale() {
		return mTimeBarScale;
	}

	public void setmTimeBarScale(int mTimeBarScale) {
		this.mTimeBarScale = mTimeBarScale;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public void setStartDate(Date mStartTime) {
		this.mStartDate = mStartTime;
	}

	public float getmCurScale() {
		return mCurScale;
	}

	public void setmCurScale(float mCurScale) {
		this.mCurScale = mCurScale;
	}
	
}
