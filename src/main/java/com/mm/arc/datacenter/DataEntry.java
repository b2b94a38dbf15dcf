/*
 * Holds one process-wide cache of push messages over PushManager's store and notifies registered
 * listeners of changes. Callers reach it through instance().getPushIntgerface(). The cache loads
 * from the store when PushData is built, is refilled and trimmed to MAX_MSG_COUNT by reloadData,
 * and is edited in place by deletes and read marks. Some queries go to the store and others read
 * only the cache.
 */
package com.mm.arc.datacenter;

import android.content.Context;
import android.util.Log;

import com.mm.arc.db.PushManager;
import com.mm.mobile.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DataEntry {
	PushData mPushData = new PushData();
	/**
	 * Upper bound on cached messages; reloadData deletes anything beyond it from the store and
	 * from disk.
	 */
	static private final int  MAX_MSG_COUNT = 256;
	public static  synchronized DataEntry 	instance()
	{
		if (g_DataEntry == null)
		{
			g_DataEntry = new DataEntry();		
		}
		return g_DataEntry;
	}
	public interface IPushDataListener{
		void notifyDataChange();
	}
	public IPushDataInfo getPushIntgerface(){
		return mPushData;
	}
	static private   DataEntry     	g_DataEntry = null;
	public class PushData implements IPushDataInfo{
		ArrayList<IPushDataListener> mCallback = new ArrayList<IPushDataListener>();
		List<PushItem> mPushMsg = new ArrayList<PushItem>();
		public PushData(){
			mPushMsg = PushManager.instance().getAllPushItems();
		}
		@Override
		public boolean insertPushItem(Context context,PushItem item) {
			PushManager.instance().insertPushItem(item);
			reloadData(context);
			notifyChange();	
			return true;
		}

		@Override
		public int getPushItemCount() {
			return mPushMsg.size();
		}

		@Override
		public void registerListener(IPushDataListener lis) {
			mCallback.add(lis);
		}

		@Override
		public void removeListener(IPushDataListener lis) {
			// Compares by reference and removes only the first match; since registerListener
			// accepts duplicates, a listener added twice is notified twice and needs two removals.
			for(int i=0; i<mCallback.size(); i++){
				if(mCallback.get(i)==lis){
					mCallback.remove(i);
					break;
				}
			}
		}

		@Override
		public void notifyChange() {
			for(int i=0; i<mCallback.size(); i++){
				mCallback.get(i).notifyDataChange();
			}
		}
		@Override
		public List<PushItem> getAllPushItems(){
			return PushManager.instance().getAllPushItems();
		}
		@Override
		public boolean delPushById(int id) {
			boolean bRet = false;
			if(removeItemByID(id)){
                PushManager.instance().delPushById(id);
				bRet = true;
			}
			return bRet;
		}
		@Override
		public PushItem getPushItemByID(int id) {
			return PushManager.instance().getPushItemByID(id);
		}
		@Override
		public PushItem getPushItemByUIDAndTime(String uid, long timeStamp){
			return PushManager.instance().getPushItemByUIDAndTime(uid,timeStamp);
		}
		@Override
		public boolean markPushMsgRead(PushItem item){
			boolean bRet = true;
			if(item.getRead() == 1){
				Log.d("apppro", "this msg alread read");
			}else{
				markPushMsgRead(item.getId());
				bRet = PushManager.instance().updateReadFlag(item.getId(), 1);
			}
			return bRet;
		}
		@Override
		public PushItem getPushItemByPosition(int pos){
			return mPushMsg.get(pos);
		}
		private void markPushMsgRead(int id){
			for(int i=0; i<mPushMsg.size(); i++){
				if(mPushMsg.get(i).getId() == id){
					mPushMsg.get(i).setRead(1);
				}
			}
		}
		private boolean removeItemByID(int id){
			boolean bRet = false;
			for(int i=0; i<mPushMsg.size(); i++){
				if(mPushMsg.get(i).getId() == id ){
					mPushMsg.remove(i);
					bRet = true;
					break;
				}
			}
			return bRet;
		}
		@Override
		public void reloadData(Context context) {
			mPushMsg = PushManager.instance().getAllPushItems();
			if(mPushMsg.size()>MAX_MSG_COUNT){
				// Drops items from the tail one per step, deleting each one's row and picture
				// directory; with 260 cached items, i runs from 260 down to 257, removing the last
				// four.
				for(int i = mPushMsg.size();i>MAX_MSG_COUNT;i--){
					PushItem tempItem = mPushMsg.get(mPushMsg.size() - 1);
                    mPushMsg.remove(mPushMsg.size() - 1);
                    PushManager.instance().delPushById(tempItem.getId());
                    FileUtils.instance().deleteDir(tempItem.getPictruePath(context));
				}
			}
		}

		@Override
		public int getUnReadCount() {
			int nCount = 0;
			for(int i=0;i<mPushMsg.size();i++){
				if(mPushMsg.get(i).getRead() == 0){
					nCount++;
				}
			}
			return nCount;
		}
		@Override
		public boolean delPushByUID(Context context,String uid) {
			boolean bRet = PushManager.instance().delPushByUID(uid);
			this.reloadData(context);
			return bRet;
		}
		
	};
	
}
