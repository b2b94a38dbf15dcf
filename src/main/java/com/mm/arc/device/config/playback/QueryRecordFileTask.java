/*
 * Runs a record-file query for one channel as a background task and hands the outcome to a
 * listener. The constructor stores the window, device, channel and time range. doTask runs the SDK
 * query with the login handle it is given and fills mRecords. onPostExecute then passes the result
 * code, the window index, the channel and mRecords to the listener.
 */
package com.mm.arc.device.config.playback;

import java.util.ArrayList;
import java.util.List;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;

/**
 * Queries the record files of a channel over [begin, end] for a play window. The listener gets
 * 0 and the files in the device's order (by time), or an error code and no files.
 */
public class QueryRecordFileTask extends BaseTask {

	/**
	 * Error code of a query that found no record, the code ErrorHelper shows as "no record".
	 */
	private static final int NO_RECORD = -2147483624;
	/**
	 * The SDK fills an array the caller makes, so one query returns at most this many files.
	 */
	private static final int MAX_FILE_NUM = 1000;
	/**
	 * Passed to the SDK as the query's wait time.
	 */
	private static final int WAIT_TIME = 10000;

	/**
	 * Read by PlaybackManager to list the channels being opened.
	 */
	public Channel mChannel;
	private int mWinIndex;
	private NET_TIME mBeginTime;
	private NET_TIME mEndTime;
	private OnQueryRecordResultListener mListener;
	/**
	 * Stays null unless the query returns 0, so the listener gets null records with every error
	 * code.
	 */
	private List<NET_RECORDFILE_INFO> mRecords;

	public QueryRecordFileTask(int winIndex, Device device, Channel channel, NET_TIME begin, NET_TIME end,
			OnQueryRecordResultListener listener) {
		mWinIndex = winIndex;
		mLoginDevice = device;
		mChannel = channel;
		mBeginTime = begin;
		mEndTime = end;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			// The playback type is read from the device here, at delivery, not stored at
			// construction.
			mListener.onQueryRecordResult(result, mWinIndex, mLoginDevice, mChannel.getId(),
					mChannel.getNum(), mRecords, mLoginDevice.getPlaybackType());
		}
	}

	/**
	 * Type 0 asks for all record files. The count comes back in nFileCount, written in place.
	 */
	@SuppressLint("UseValueOf")
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// Every slot gets an empty object before the call, so the array the SDK fills holds no
		// nulls.
		NET_RECORDFILE_INFO[] stFileInfo = new NET_RECORDFILE_INFO[MAX_FILE_NUM];
		for (int i = 0; i < MAX_FILE_NUM; ++i) {
			stFileInfo[i] = new NET_RECORDFILE_INFO();
		}
		Integer nFileCount = new Integer(0);
		boolean zRet = INetSDK.QueryRecordFile(loginHandle.handle, mChannel.getNum(), 0,
				mBeginTime, mEndTime, null, stFileInfo, nFileCount, WAIT_TIME, false);
		// GetLastError is read at once, before any other SDK call can change the last error.
		if (!zRet) {
			return INetSDK.GetLastError();
		}
		if (nFileCount == 0) {
			return NO_RECORD;
		}
		mRecords = new ArrayList<NET_RECORDFILE_INFO>();
		// Only the first nFileCount slots are copied; the rest of the preallocated entries are
		// left out.
		for (int i = 0; i < nFileCount; ++i) {
			mRecords.add(stFileInfo[i]);
		}
		return 0;
	}

	public interface OnQueryRecordResultListener {
		public void onQueryRecordResult(int result, int winIndex, Device device, int channelID,
				int channelNum, List<NET_RECORDFILE_INFO> records, int playbackType);
	}
}
