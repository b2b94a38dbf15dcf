/*
 * Declares the operations on the cached push-message list that DataEntry.PushData implements,
 * covering insert, lookup, delete, read marking, reload and listener registration.
 */
package com.mm.arc.datacenter;

import android.content.Context;

import java.util.List;

public interface IPushDataInfo{
	public boolean insertPushItem(Context context,PushItem item);
	public int		getPushItemCount();
	public void registerListener(DataEntry.IPushDataListener lis);
	public void removeListener(DataEntry.IPushDataListener lis);
	public void notifyChange();
	public List<PushItem> getAllPushItems();
	public boolean delPushById(int id);
	public PushItem getPushItemByID(int id);
	public boolean markPushMsgRead(PushItem item);
	public void reloadData(Context context);
	/**
	 * Indexes the cached list, so pos must lie between 0 and getPushItemCount() minus one.
	 */
	public PushItem getPushItemByPosition(int pos);
	public PushItem getPushItemByUIDAndTime(String uid, long timeStamp);
	public int getUnReadCount();
	public boolean delPushByUID(Context context, String uid);
}
