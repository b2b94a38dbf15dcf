/*
 * Receives a download's progress as handle, total size and amount done.
 */
package com.company.NetSDK;

// Stand-in for the device SDK's download progress callback (see the README). dwDownLoadSize -1
// ends a download that succeeded, -2 one that failed.
public interface CB_fDownLoadPosCallBack {
	void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
