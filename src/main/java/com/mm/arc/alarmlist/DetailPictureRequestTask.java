/*
 * Background task that fetches the stored alarm picture for one push item from its device and
 * passes the results to a callback. doTask runs a synchronous picture search by the item's channel
 * and time, saving to the item's local picture path, with this task as the search listener. The
 * search's count, file and failure callbacks are forwarded to the listener, and the integer result
 * from doTask reaches onTaskFinished through onPostExecute.
 */
package com.mm.arc.alarmlist;

import android.content.Context;
import android.util.Log;

import com.mm.Component.Login.LoginHandle;
import com.mm.arc.base.BaseTask;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.PushItem;
import com.mm.mobile.netsdk.NetSDKAdapter;

public class DetailPictureRequestTask extends BaseTask implements NetSDKAdapter.ISearchPictrueInterface
{
	private DetailPictureRequestTaskCallback mListener;
	private PushItem mPushItem;
	private String mIp;
	private Context mContext;
	public interface DetailPictureRequestTaskCallback
	{
		boolean onPictrueFile(String strFile);

		boolean onPictrueCount(int nCount);

		void onTaskFinished(Integer result);
		
		void OnPictrueDownFailed(int result);
	}

	public DetailPictureRequestTask(Context context, Device loginDevice, PushItem pushitem, DetailPictureRequestTaskCallback listener)
	{
		mLoginDevice = loginDevice;
		mIp = loginDevice.getIp();
		mListener = listener;
		mContext = context;
		mPushItem=pushitem;
	}

	@Override
	protected void onCancelled(Integer result)
	{
		Log.d("apptest", "cannel");

	}

	protected void onPostExecute(Integer result)
	{
		if (mListener != null)
			mListener.onTaskFinished(result);
	}


	/**
	 * Forwards only the file path; nResult is not passed on. Without a listener it returns true.
	 */
	public  boolean onPictureResult(int nResult,  String strFile)
	{
		
		if(mListener != null)
			return mListener.onPictrueFile(strFile);
		else
			return true;
	}
	
	
	public  boolean onPictureCount(int nCount)
	{
		if(mListener != null)
			return mListener.onPictrueCount(nCount);
		else
			return true;
	}
	
	/**
	 * Returns 0 when the search call reports success and -2 when it returns false; onTaskFinished
	 * later receives this value.
	 */
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params)
	{
		boolean bResult;
		bResult = NetSDKAdapter.instance().searchPicturebyTimeSync(loginHandle, mPushItem.getChannelId(), mPushItem.getTime(), 
				mPushItem.getPictruePath(mContext), DetailPictureRequestTask.this, mLoginDevice);
		if (bResult == false)
		{
			return -2;
		}
		return 0;
	}

	@Override
	public void onPictureDownFailed(int errNum) {
		if(mListener != null)
			mListener.OnPictrueDownFailed(errNum);
	}
}
