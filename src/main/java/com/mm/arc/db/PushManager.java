/*
 * Stores and reads push-notification records in the "pushs" table through the shared database from
 * DeviceDBHelper, converting rows to and from PushItem objects. Callers get the single instance
 * from instance() and call query, count, update, delete or insert methods on it. Every method
 * locks the object returned by DeviceDBHelper.instance(), so its statements cannot interleave with
 * other code that locks that same object. The query methods catch exceptions and return a fallback
 * (null, false, 0 or the list built so far), while the update, delete and insert methods let
 * exceptions reach the caller.
 */
package com.mm.arc.db;

import android.database.Cursor;

import com.mm.arc.datacenter.PushItem;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	
	/**
	 * Created on the first call to instance() and then reused, so every caller shares one manager.
	 */
	private static PushManager pushManager = null;
	
	/**
	 * The method is static synchronized, so two threads calling it for the first time at once
	 * still create only one manager.
	 */
	public static synchronized PushManager instance(){
		if (pushManager == null)
			pushManager = new PushManager();
		return pushManager;
	}
	
	/**
	 * count(*) yields one row, so the loop body runs once and returns whether that count is above
	 * zero. If the query throws, the exception is printed and the method falls through to false.
	 */
	public boolean hasRecord()
	{
		synchronized (DeviceDBHelper.instance())
		{
			Cursor cursor = null;
			try {
				String sql = "SELECT count(*) FROM pushs";
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, null);
				while (cursor.moveToNext()) {
					if (cursor.getInt(0) > 0)
						return true;
					else 
					    return false;
				}
				// no result row at all is treated as having records
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return false;
		}
	}
	
	/**
	 * Returns null when no row has this id or when the query fails. If a column read throws
	 * partway through a row, the catch block runs and the item as filled so far is returned.
	 */
	public PushItem getPushItemByID(int pushID)
	{
		synchronized (DeviceDBHelper.instance())
		{
			Cursor cursor = null;
			PushItem pushItem = null;
			try {
				String sql = "SELECT * FROM pushs where id = ?";
				// The int is bound as a string argument, so the value never becomes part of the
				// SQL text.
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql,new String[]{String.valueOf(pushID)});
				// the last matching row wins
				while (cursor.moveToNext())
				{
					pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceIp(cursor.getString(cursor.getColumnIndex("ip")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return pushItem;
		}
	}
	
	/**
	 * Looks up a record by channel and type together, with the same null and partial-item outcomes
	 * as getPushItemByID. The type value is passed to rawQuery as a bind argument as is.
	 */
	public PushItem getPushItemByChannelIDAndType(int channelID,String type)
	{
		synchronized (DeviceDBHelper.instance())
		{
			Cursor cursor = null;
			PushItem pushItem = null;
			try {
				String sql = "SELECT * FROM pushs where channelId = ? and type = ?";
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql,new String[]{String.valueOf(channelID),type});
				// the last matching row wins
				while (cursor.moveToNext())
				{
					pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceIp(cursor.getString(cursor.getColumnIndex("ip")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return pushItem;
		}
	}
	
	
	/**
	 * Finds a record by uid and exact time, with the time bound as its decimal string. For
	 * example, time 1500 is bound as "1500".
	 */
	public PushItem getPushItemByUIDAndTime(String uid,long time)
	{
		synchronized (DeviceDBHelper.instance())
		{
			Cursor cursor = null;
			PushItem pushItem = null;
			try {
				String sql = "SELECT * FROM pushs where uid = ? and time = ?";
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql,new String[]{uid,String.valueOf(time)});
				// the last matching row wins
				while (cursor.moveToNext())
				{
					pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceIp(cursor.getString(cursor.getColumnIndex("ip")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return pushItem;
		}
	}
	
	/**
	 * Returns every record with the largest time first. The list is empty when the table is empty
	 * or the query fails at once, and it holds the rows read so far if a later row fails.
	 */
	public List<PushItem> getAllPushItems()
	{
		synchronized (DeviceDBHelper.instance())
		{
			List<PushItem> pushItems = new ArrayList<PushItem>();
			String sql = "SELECT * FROM pushs order by time desc";
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, null);
				while (cursor.moveToNext())
				{
					PushItem pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceIp(cursor.getString(cursor.getColumnIndex("ip")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					pushItem.setRead(cursor.getInt(cursor.getColumnIndex("read")));
					pushItems.add(pushItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return pushItems;
		}
	}
	
	/**
	 * Filters on the deviceId column, but deviceId is not one of the fields copied into each
	 * PushItem.
	 */
	public List<PushItem> getPushItemsByDid(int did)
	{
		synchronized (DeviceDBHelper.instance())
		{
			List<PushItem> pushItems = new ArrayList<PushItem>();
			String sql = "SELECT * FROM pushs WHERE deviceId = ?";
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
				while (cursor.moveToNext())
				{
					PushItem pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
					pushItem.setDeviceIp(cursor.getString(cursor.getColumnIndex("ip")));
					pushItem.setType(cursor.getString(cursor.getColumnIndex("type")));
					pushItem.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					pushItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					pushItem.setRead(cursor.getInt(cursor.getColumnIndex("read")));
					pushItems.add(pushItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return pushItems;
		}
	}
	
	/**
	 * A read value of 0 is counted as unread. If the query or the read fails, the method returns 0
	 * instead of throwing.
	 */
	public int getUnReadPushMsgCount()
	{
		synchronized (DeviceDBHelper.instance())
		{
			String sql = "select count(*) from pushs where read = 0";
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance()
						.getDatabase().rawQuery(sql, null);
				// count(*) always yields one row, so moving to the first row is enough before
				// reading column 0.
				cursor.moveToFirst();
				return cursor.getInt(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return 0;
		}
	}
	
	/**
	 * Returns true as soon as the count for this device is above zero. A count of zero or a failed
	 * query gives false.
	 */
	public boolean isDeviceSubscribed(int deviceId)
	{
		synchronized (DeviceDBHelper.instance())
		{
			Cursor cursor = null;
			String sql = "select count(*) from pushs where deviceId = ?";
			try {
				cursor = DeviceDBHelper.instance()
						.getDatabase()
						.rawQuery(sql, new String[] { String.valueOf(deviceId) });
				while (cursor.moveToNext()) {
					if (cursor.getInt(0) > 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return false;
		}
	}
	
	/**
	 * Nothing here catches exceptions, so a failure reaches the caller. Otherwise the method
	 * returns true whether or not any row had this id.
	 */
	public boolean updateReadFlag(int id,int read)
	{
		synchronized (DeviceDBHelper.instance())
		{
			String sql = "UPDATE pushs SET read=? WHERE id=?";
			DeviceDBHelper.instance().getDatabase().execSQL(sql,new Object[]{read,String.valueOf(id)});
			return true;
		}
	}
	
	/**
	 * Removes every row whose uid matches. String.format only fills in the fixed table and column
	 * names, while the uid itself is passed as a bind argument.
	 */
	public boolean delPushByUID(String uid)
	{
		synchronized (DeviceDBHelper.instance())
		{
			String sql = "DELETE FROM %s where %s=?";
			sql = String.format(sql, "pushs", "uid");
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new String[]{uid});
			// The result is true even when no row matched.
			return true;
		}	
	}
	
	/**
	 * Works like delPushByUID but matches on the id column.
	 */
	public boolean delPushById(int id)
	{
		synchronized (DeviceDBHelper.instance())
		{
			String sql = "DELETE FROM %s where %s=?";
			sql = String.format(sql, "pushs", "id");
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new String[]{String.valueOf(id)});
			return true;
		}	
	}
	
	/**
	 * The id column is left out of the insert, so the database assigns it. The id is then read
	 * back and written into the caller's PushItem, which means the same object is changed.
	 */
	public boolean insertPushItem(PushItem push)
	{
		synchronized (DeviceDBHelper.instance())
		{
			String sql = "INSERT INTO pushs(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)";
			sql = String.format(sql, "channelId",
					"ip",
					"type",
					"uid",
					"time",
					"read");
			DeviceDBHelper.instance().getDatabase().execSQL(
					sql,
					new Object[] { push.getChannelId(), push.getDeviceIp(),
							push.getType(), push.getUid(), push.getTime(),
							push.getRead() });
			// This read must come after the insert and inside the same lock. Otherwise another
			// insert that locks the same helper could run in between.
			int id = DeviceDBHelper.instance().getSequence("pushs");
			push.setId(id);
			return true;
		}
	}
	
	/**
	 * Returns all records for one device that have this type, each read in full. On failure it
	 * returns the list built so far, which can be empty.
	 */
	public List<PushItem> getPushByType(int deviceId,String type) {
		synchronized (DeviceDBHelper.instance()) {
			List<PushItem> pushItems = new ArrayList<PushItem>();
			String sql = "SELECT * FROM pushs WHERE deviceId = ? and type = ?";
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase()
						.rawQuery(sql, new String[] { String.valueOf(deviceId),type });
				while (cursor.moveToNext()) {
					PushItem pushItem = new PushItem();
					pushItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
					pushItem.setChannelId(cursor.getInt(cursor
							.getColumnIndex("channelId")));
					pushItem.setDeviceIp(cursor.getString(cursor
							.getColumnIndex("ip")));
					pushItem.setType(cursor.getString(cursor
							.getColumnIndex("type")));
					pushItem.setUid(cursor.getString(cursor
							.getColumnIndex("uid")));
					pushItem.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					pushItem.setRead(cursor.getInt(cursor
							.getColumnIndex("read")));
					pushItems.add(pushItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return pushItems;
		}
	}

}
