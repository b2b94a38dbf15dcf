/*
 * Wraps INetSDK calls for one logged-in device. It registers and removes the mobile push
 * notification config, and searches for record files around a moment and downloads them one at a
 * time. The download loop is synchronous: it sets the volatile bDownPictrue before each download
 * and polls it. SearchPicCallBack clears it through onPictureDownFinished when the SDK reports an
 * end. instance() returns a lazily created shared object.
 */
package com.mm.mobile.netsdk;

import android.util.Log;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG_DEL;
import com.company.NetSDK.NET_OUT_DELETECFG;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.datacenter.Device;
import com.mm.arc.device.config.push.PushSetRequestCfg;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.params.IN_PushAlarmStop;
import com.mm.mobile.common.FileUtils;
import com.mm.mobile.common.TimeUtils;

/**
 * NetSDK的二次封装
 */
public class NetSDKAdapter {

	/**
	 * Upper bound on query results; this many result structures are allocated before each query.
	 */
	private static final int MAX_FILE_NUM = 100;
	/**
	 * Half-width of the search window: the query runs from searchTime - 6000 to searchTime + 6000,
	 * in searchTime's units.
	 */
	private static final int TIME = 6000*1;
	
	private static NetSDKAdapter g_NetSDKAdapter = null;
	/**
	 * volatile because the SDK callback thread clears it while the searching thread polls it.
	 */
	volatile boolean bDownPictrue = false;
	public NetSDKAdapter(){
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized NetSDKAdapter instance() {
		if(g_NetSDKAdapter == null) {
			g_NetSDKAdapter = new NetSDKAdapter();
		}
		return g_NetSDKAdapter;
	}
	
	public boolean openPushNotifyCfg(LoginHandle loginHandle, PushSetRequestCfg pushSetReqPDU) {
		
		NET_MOBILE_PUSH_NOTIFY_CFG stNotifyCfg = new NET_MOBILE_PUSH_NOTIFY_CFG(1);
		// Each string is copied as default-charset bytes into a fixed array; System.arraycopy
		// throws if the encoded bytes are longer than the destination.
		System.arraycopy(pushSetReqPDU.m_registerId.getBytes(), 0, stNotifyCfg.szRegisterID, 0, pushSetReqPDU.m_registerId.getBytes().length);
		System.arraycopy(pushSetReqPDU.m_strAPPID.getBytes(), 0, stNotifyCfg.szAppID, 0, pushSetReqPDU.m_strAPPID.getBytes().length);
		stNotifyCfg.emServerType = 2;
		stNotifyCfg.emPushGatewayType = 3;
		stNotifyCfg.nPeriodOfValidity = (int) pushSetReqPDU.m_periodOfValidity;
		
		System.arraycopy(pushSetReqPDU.m_strAuthServerAddr.getBytes(), 0, stNotifyCfg.szAuthServerAddr, 0, pushSetReqPDU.m_strAuthServerAddr.getBytes().length);
		stNotifyCfg.nAuthServerPort = pushSetReqPDU.m_nAuthServerPort;
		System.arraycopy(pushSetReqPDU.m_strPushServerAddr.getBytes(), 0, stNotifyCfg.szPushServerAddr, 0, pushSetReqPDU.m_strPushServerAddr.getBytes().length);
		stNotifyCfg.nPushServerPort = pushSetReqPDU.m_nPushServerPort;
		System.arraycopy(pushSetReqPDU.m_strDevName.getBytes(), 0, stNotifyCfg.szDevName, 0, pushSetReqPDU.m_strDevName.getBytes().length);
		System.arraycopy(pushSetReqPDU.m_strDevID.getBytes(), 0, stNotifyCfg.szDevID, 0, pushSetReqPDU.m_strDevID.getBytes().length);
		System.arraycopy(pushSetReqPDU.m_passWord.getBytes(), 0, stNotifyCfg.szSecretKey, 0, pushSetReqPDU.m_passWord.getBytes().length);
		
		// Fills one subscription entry with fixed values, listing channel indexes 1 and 2 to match
		// nChnNum 2.
		stNotifyCfg.pstuSubscribes[0].nCode = 1;
		stNotifyCfg.pstuSubscribes[0].emSubCode = 1;
		stNotifyCfg.pstuSubscribes[0].nChnNum = 2;
		stNotifyCfg.pstuSubscribes[0].nIndexs[0] = 1;
		stNotifyCfg.pstuSubscribes[0].nIndexs[1] = 2;
		System.arraycopy(pushSetReqPDU.m_strNoAnsweredNumbers.getBytes(), 0, stNotifyCfg.pstuSubscribes[0].szNumber, 0, pushSetReqPDU.m_strNoAnsweredNumbers.getBytes().length);

		
		Integer stuErr = new Integer(0);
		Integer stuRes = new Integer(0);
		//超时时间5s
		boolean zSet = INetSDK.SetMobilePushNotifyCfg(loginHandle.handle, stNotifyCfg, stuErr, stuRes, 5000);
		// Failure is only logged; the caller gets the boolean.
		if(!zSet) {
			Log.d("apppro", "SetMobilePushNotifyCfg failed");
		}
		return zSet;
	}
	
	public boolean stopPushNotify(LoginHandle loginHandle, IN_PushAlarmStop inParam){
		// The registration is identified by its register ID and app ID alone.
		NET_MOBILE_PUSH_NOTIFY_CFG_DEL stInCfg = new NET_MOBILE_PUSH_NOTIFY_CFG_DEL();
		System.arraycopy(inParam.strRegisterID.getBytes(), 0, stInCfg.szRegisterID, 0, inParam.strRegisterID.getBytes().length);
		System.arraycopy(inParam.strAppID.getBytes(), 0, stInCfg.szAppID, 0, inParam.strAppID.getBytes().length);
		
        NET_OUT_DELETECFG stOutCfg = new NET_OUT_DELETECFG();
        //超时时间5s
        boolean zDel = INetSDK.DelMobilePushNotifyCfg(loginHandle.handle, stInCfg, stOutCfg, 5000);
        if(!zDel) {
        	Log.d("apppro", "DeleteDevConfig failed");
        }
        return zDel;
	}
	
	public boolean	searchVideobyTime(long handle, int channelID){
		
		return false;
	}
	
	/**
	 * Runs from the callback when a download ends with either result; clearing the flag ends the
	 * poll loop in searchPicturebyTimeSync.
	 */
	public void		onPictureDownFinished(int result, String filePath){
		bDownPictrue = false;
		Log.d("apppro", "onPictureDownFinished finished:"+filePath);
	}
	
	/**
	 * Blocks the caller. The query may wait up to 10000 ms, and each file is then polled for up to
	 * about 20 s, so many files can hold the thread for minutes. A true result means only that the
	 * query succeeded; per-file failures arrive through onPictureDownFailed.
	 */
	public boolean	searchPicturebyTimeSync(LoginHandle loginHandle, int channelID, long searchTime, String strFileSavePath, ISearchPictrueInterface it, Device device){
		bDownPictrue = false;
		
		NET_RECORDFILE_INFO[] stFileInfo = new NET_RECORDFILE_INFO[MAX_FILE_NUM];
		NET_TIME startTime = TimeUtils.String2NetTime(searchTime-TIME); 
		NET_TIME endTime = TimeUtils.String2NetTime(searchTime+TIME);
		for(int i = 0; i < MAX_FILE_NUM; ++i){
			stFileInfo[i] = new NET_RECORDFILE_INFO();
		}
		
		Integer nFileCount = new Integer(0);
		int nWaitTime = 10000;
		boolean bTime = false;
		
		boolean zRet = INetSDK.QueryRecordFile(loginHandle.handle, channelID, 9,
				startTime, endTime, null, stFileInfo, nFileCount, nWaitTime, bTime);
		if(zRet) {
			Log.d("apppro", "INetSDK.QueryRecordFile suc count:" + nFileCount);
			// The listener gets the count before any download starts.
			it.onPictureCount(nFileCount);
			
			for(int i = 0; i < nFileCount; ++i) {
				// Names each file from its start time as a four-digit year, then two-digit month,
				// day, hour, minute and second, plus .jpg, so two files starting in the same
				// second share a path.
				String fileName = String.format("%04d%02d%02d%02d%02d%02d.jpg",stFileInfo[i].starttime.dwYear,
						stFileInfo[i].starttime.dwMonth,stFileInfo[i].starttime.dwDay, stFileInfo[i].starttime.dwHour,
						stFileInfo[i].starttime.dwMinute, stFileInfo[i].starttime.dwSecond);
				
				// Concatenated directly, so strFileSavePath must already end with a separator.
				String fullFilePath = strFileSavePath + fileName;
				//先删除本地文件
				FileUtils.instance().deleteFile(fullFilePath);
				//图片下载
				SearchPicCallBack cbUser = new SearchPicCallBack(fullFilePath);
				cbUser.setHandle(it);

				// Logs in to the device again for each file; loginHandle is used only for the
				// query. A null login marks this file as failed and moves to the next.
				LoginHandle mloginHandle = ArcLoginModule.instance().loginToDevice(device);
				if(mloginHandle == null){
					it.onPictureDownFailed(i);
				}else{
					// Set before the start, so an end callback that comes at once still clears it.
					bDownPictrue = true;
					// 0 means the download did not start; any other value is the handle later
					// passed to StopDownload.
					long jDownLoad = INetSDK.DownloadByRecordFile(
							mloginHandle.handle, 
							stFileInfo[i], 
							fullFilePath,
							cbUser);
					if(0 != jDownLoad) {
						// 每100ms检查一次下载是否结束，超过200次则判定失败
						int nCount = 0;
						// Exits when the callback clears the flag, or on the 201st wake-up without
						// it (about 20.1 s). An interrupted sleep is not counted and simply
						// retries.
						while(true){
							try {
								Thread.sleep(100);
								if(bDownPictrue == false){
									break;
								}
								nCount++;
								if(nCount > 200){
									it.onPictureDownFailed(i);
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Runs after both completion and timeout, releasing the download handle.
						INetSDK.StopDownload(jDownLoad);	
					}else{
						
						//获取失败原因
						it.onPictureDownFailed(i);
						// Only the low 16 bits of the SDK error are logged.
						int err = INetSDK.GetLastError() & 0xffff;  
						Log.d("apperror", "INetSDK Download pictures failed:" + err);
					}
				}
			}
			
		}else {
			int err = INetSDK.GetLastError() & 0xffff;  
			Log.d("apperror", "INetSDK QueryRecordFile failed:"+ err);
			// Only a failed query returns false.
			return false;
		}
		return true;
	}
	
	// 获取查询结果
	public interface ISearchPictrueInterface {
		/** 找到图片个数 */
		boolean onPictureCount(int nCount);
		/** 失败（0）或成功(1)*/	
		boolean onPictureResult(int nResult,String strFileName);
		
		/**
		 * Receives the zero-based position of the file in the query results.
		 */
		void onPictureDownFailed(int index);
	}
	
    /**
	 * SDK回调接口类（图片下载进度回调）
	 */
    public class SearchPicCallBack implements CB_fDownLoadPosCallBack		    
    {
    	/**
    	 * Set to null after the first end report, so later invocations do nothing.
    	 */
    	String mFilePath;        
        ISearchPictrueInterface mCall;
        /**
         * -1 means not finished yet, 0 means failed, and 1 means succeeded.
         */
        int result = -1;
        public SearchPicCallBack(String mFilePath){
			this.mFilePath = mFilePath;
        }
        
        public void setHandle(ISearchPictrueInterface it){
        	mCall = it;
        }
        
		@Override
		public void invoke(long lPlayHandle, int dwTotalSize,
				int dwDownLoadSize) {
			
			if(mFilePath != null) {
				Log.d("apppro", "INetSDK invoke suc: "+dwTotalSize + "-"+dwDownLoadSize);
				//dwDownLoadSize = -1 代表下载结束。
				if(-2 == dwDownLoadSize) {
					result = 0;
					FileUtils.instance().deleteFile(mFilePath);
				}else if(dwDownLoadSize == -1) {
					result = 1;
				}
				if(mCall != null){
					if(result != -1){
						mCall.onPictureResult(result, mFilePath);
					}
				}
				
				if(result == 0 || result == 1) {
					
					// Calls the enclosing adapter's method, clearing the flag that its search loop
					// is polling.
					onPictureDownFinished(result, mFilePath);
					//恢复变量
					mFilePath = null;

				}
			}
		}
    }

}
