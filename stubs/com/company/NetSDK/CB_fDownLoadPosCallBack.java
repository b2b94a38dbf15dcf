package com.company.NetSDK;

// Stand-in for the device SDK's download progress callback, written from the app's calls
// (see STANDINS.md). dwDownLoadSize -1 ends a download that succeeded, -2 one that failed.
public interface CB_fDownLoadPosCallBack {
	void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
