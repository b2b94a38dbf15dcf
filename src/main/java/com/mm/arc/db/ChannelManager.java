/*
 * Stores and reads per-device channel rows in the channels table of the database held by
 * DeviceDBHelper. Every method locks the DeviceDBHelper singleton, which is the same monitor that
 * class's synchronized methods use, so database work from both classes runs one call at a time;
 * nested calls such as those in updateChannelNames re-enter the lock. Regular channels keep the
 * default previewno of -1 and num 0, 1, 2 and so on. Rows written by insertZeroChannel carry a
 * negative num and a previewno of 4 or 16, and the count, delete and query methods tell the two
 * kinds apart by these values. Read failures are printed and yield null or the rows read so far.
 */
package com.mm.arc.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelManager {
	/**
	 * Created lazily by instance(); the class keeps no other state.
	 */
	private static ChannelManager channelManager;
	
	public static synchronized ChannelManager instance(){
		if(null == channelManager){
			channelManager = new ChannelManager();
		}
		return channelManager;
	}
	
	/**
	 * Counts only regular channels (previewno -1), so insertZeroChannel rows never affect it;
	 * returns 0 for an unknown did.
	 */
	public int getChannelCountByDid(int did){
		synchronized(DeviceDBHelper.instance()){
			int count = 0;
			String sql = "SELECT count(*) FROM channels WHERE did = ? and previewno = -1";
			Cursor cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			return count;
		}
	}
	
	/**
	 * id is the table's autoincrement key, so at most one row matches; returns null when none
	 * does.
	 */
	public Channel getChannelByID(int id){
		synchronized(DeviceDBHelper.instance()){
			String sql = "SELECT * FROM channels where id = ?";
			
			Channel channel = null;
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
				while (cursor.moveToNext()) {
					channel = new Channel();
					channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
					channel.setdId(cursor.getInt(cursor.getColumnIndex("did")));
					channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
					channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
					channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
					channel.setName(cursor.getString(cursor.getColumnIndex("name")));
					channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
					channel.setVTO(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(null != cursor){
					cursor.close();
				}
			}
			return channel;
		}
	}
	
	/**
	 * If several rows share did and num, the loop keeps the last one read; returns null when none
	 * match.
	 */
	public Channel getChannelByDIDAndNum(int did, int num){
		synchronized(DeviceDBHelper.instance()){
			String sql = "SELECT * FROM channels where did = ? and num = ?";
			
			Channel channel = null;
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did),String.valueOf(num)});
				while (cursor.moveToNext()) {
					channel = new Channel();
					channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
					channel.setdId(cursor.getInt(cursor.getColumnIndex("did")));
					channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
					channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
					channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
					channel.setName(cursor.getString(cursor.getColumnIndex("name")));
					channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
					channel.setVTO(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(null != cursor){
					cursor.close();
				}
			}
			
			return channel;
		}
	}
	
	//插入通道
	public void insertChannelsByDid(int did,String[] names){
		synchronized(DeviceDBHelper.instance()){
			String sql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
			
			int channelCount = names.length;
			
			// All inserts run in one transaction: an exception skips setTransactionSuccessful, and
			// endTransaction then rolls every row back.
			DeviceDBHelper.instance().getDatabase().beginTransaction();
			
			try{
				SQLiteStatement sqLiteStatement = DeviceDBHelper.instance().getDatabase().compileStatement(sql);
				
				// Each name gets its array index as num, so names[0] becomes channel 0.
				for (int i = 0; i < channelCount; i++) {
					sqLiteStatement.bindLong(1, did);
					sqLiteStatement.bindLong(2, i);
					sqLiteStatement.bindString(3, names[i]);
					sqLiteStatement.executeInsert();
				}
				
				sqLiteStatement.close();
				
				DeviceDBHelper.instance().getDatabase().setTransactionSuccessful();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				DeviceDBHelper.instance().getDatabase().endTransaction();
			}
		}
	}
	
	//插入通道
	public void insertChannelsByDid(int did, int channelNum ,String name){
		synchronized(DeviceDBHelper.instance()){
			// Builds each name from the base name, a space and a two-digit, one-based index: "Cam"
			// with channelNum 3 gives "Cam 01", "Cam 02", "Cam 03", and index 100 prints as "100".
			// Locale.US keeps the digits ASCII. The call below re-enters the same lock.
			String[] names = new String[channelNum];
			for (int i = 0; i < channelNum; i++) {
				names[i] = String.format(Locale.US, "%s %02d", name,i+1);
			}
			insertChannelsByDid(did, names);
		}
	}

	public void insertZeroChannel(Device device, int zChannelNum) {
		synchronized(DeviceDBHelper.instance()){
			int zCount;
			int flag ;
			// Up to 8 input channels, one row per 4 is made with previewNo 4; above 8, one row per
			// 16 with previewNo 16. Integer division drops the remainder: 8 gives 2 rows, 6 gives
			// 1, 3 gives none, and 32 gives 2 rows of flag 16.
			if(zChannelNum <= 8){
				zCount = zChannelNum / 4;
				flag = 4;
			}else{
				zCount = zChannelNum / 16;
				flag = 16;
			}
			String sql = "INSERT INTO channels(did,num,name,previewNo) VALUES(?,?,?,?)";

			DeviceDBHelper.instance().getDatabase().beginTransaction();

			try{
				SQLiteStatement sqLiteStatement = DeviceDBHelper.instance().getDatabase().compileStatement(sql);

				for (int i = 0; i < zCount; i++) {
					sqLiteStatement.bindLong(1, device.getId());
					// num runs -1, -2, and so on, so these rows never collide with regular nums 0
					// and up and deleteNotExsitChannelsByDid leaves them alone; names are
					// "0Channel-0", "0Channel-1", and so on.
					sqLiteStatement.bindLong(2, -i - 1);
					sqLiteStatement.bindString(3, "0Channel-" + i);
					sqLiteStatement.bindLong(4, flag);
					sqLiteStatement.executeInsert();
				}

				sqLiteStatement.close();

				DeviceDBHelper.instance().getDatabase().setTransactionSuccessful();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				DeviceDBHelper.instance().getDatabase().endTransaction();
			}
		}
	}
	
	/**
	 * 删除设备下面所有的通道
	 */
	public void deleteChannelsByDid(int did){
		synchronized(DeviceDBHelper.instance()){
			// Removes the device's regular and insertZeroChannel rows alike.
			DeviceDBHelper.instance().getDatabase().delete("channels", "did=?", new String[]{String.valueOf(did)});
		}
	}
	
	/**
	 * 删除设备下面大于等于len的所有通道
	 */
	public void deleteNotExsitChannelsByDid(int did, int len){
		synchronized(DeviceDBHelper.instance()){
			// Rows from insertZeroChannel have a negative num, so this only trims regular
			// channels: len 2 deletes nums 2, 3 and up.
			DeviceDBHelper.instance().getDatabase().delete("channels", "did=? and num >=?", new String[]{String.valueOf(did),String.valueOf(len)});
		}
	}

	public void deleteZeroChannelByDid(int did){
		synchronized(DeviceDBHelper.instance()){
			// Removes every row whose previewno is not the regular default of -1, which are the
			// rows insertZeroChannel writes.
			DeviceDBHelper.instance().getDatabase().delete("channels", "did=? and previewno != -1", new String[]{String.valueOf(did)});
		}
	}

	/**
	 * 更新通道名字
	 */
	public void updateChannelNames(int did,String[] channelNames){
		synchronized(DeviceDBHelper.instance()){
			try {
				
				if(null == channelNames){
					return;
				}
				
				int j = channelNames.length;
				// Reconciles the stored regular channels with the new list, assuming they are
				// numbered 0 to preChannelCount-1. With 4 stored and 2 names, nums 2 and 3 are
				// deleted and 0 and 1 renamed. With 2 stored and 4 names, 0 and 1 are renamed and
				// 2 and 3 inserted. The steps do not share one transaction, so an exception midway
				// leaves the earlier changes in place.
				int preChannelCount = getChannelCountByDid(did);
				if(j < preChannelCount){
					//删除多出来的数据
					deleteNotExsitChannelsByDid(did, j);
				}
				for (int i = 0; i < j; i++) {
					if(i < preChannelCount){
						updateChannelName(channelNames[i], did, i);
					}else{
						insertChannel(channelNames[i], did, i);
					}
				}
				// Passes the new count to DeviceManager.updateChnCountById; this is reached only
				// if no step above threw.
				DeviceManager.instance().updateChnCountById(did,channelNames.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得一个设备的所有通道信息
	 */
	public List<Channel> getChannelsByDid(int did){
		synchronized(DeviceDBHelper.instance()){
			// Returns regular and insertZeroChannel rows alike, in whatever order SQLite yields
			// since there is no ORDER BY; an unknown did gives an empty list.
			String sql = "SELECT * FROM channels WHERE did = ?";
			
			List<Channel> channels = new ArrayList<Channel>();
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
				while (cursor.moveToNext()) {
					Channel channel = new Channel();
					channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
					channel.setdId(cursor.getInt(cursor.getColumnIndex("did")));
					channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
					channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
					channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
					channel.setName(cursor.getString(cursor.getColumnIndex("name")));
					channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
					channel.setVTO(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
					channels.add(channel);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(null != cursor){
					cursor.close();
				}
			}
			
			return channels;
		}
	}

	public List<Channel> getZeroChannelsByDid(int did){
		synchronized(DeviceDBHelper.instance()){
			String sql = "SELECT * FROM channels WHERE did = ?";

			List<Channel> channels = new ArrayList<Channel>();
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
				while (cursor.moveToNext()) {
					Channel channel = new Channel();
					channel.setId(cursor.getInt(cursor.getColumnIndex("id")));
					channel.setdId(cursor.getInt(cursor.getColumnIndex("did")));
					channel.setNum(cursor.getInt(cursor.getColumnIndex("num")));
					channel.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isfavorite")));
					channel.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
					channel.setName(cursor.getString(cursor.getColumnIndex("name")));
					channel.setPreviewNo(cursor.getInt(cursor.getColumnIndex("previewno")));
					channel.setVTO(cursor.getInt(cursor.getColumnIndex("isVTO")) == 1);
					// The query matches getChannelsByDid, and the previewno filter is applied here
					// in Java rather than in SQL.
					if(channel.getPreviewNo() != -1) {
						channels.add(channel);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(null != cursor){
					cursor.close();
				}
			}

			return channels;
		}
	}
	
	//将所有的通道名字查找出来
	public List<String> getChannelNamesByDid(int did){
		synchronized(DeviceDBHelper.instance()){
			// Collects the name of every row of the device, insertZeroChannel rows included, in
			// unspecified order.
			String sql = "SELECT * FROM channels WHERE did = ?";
			
			List<String> names = new ArrayList<String>();
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[]{String.valueOf(did)});
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					names.add(name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(null != cursor){
					cursor.close();
				}
			}
			
			return names;
		}
	}
	
	
	/**
	 * 更新相关channel的名字
	 */
	public void updateChannelName(String name,int did,int num){
		synchronized(DeviceDBHelper.instance()){
			// Matches by did and num, so rows with a negative num can be renamed too; when no row
			// matches, nothing changes and no error is raised.
			String sql = "UPDATE channels SET name =?  WHERE did = ? and num = ?";
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new Object[]{name,did,num});
		}
	}
	
	/**
	 * 更新相关channel的VTO标志
	 */
	public void updateChannelVTO(int isVTO,int did,int num){
		synchronized(DeviceDBHelper.instance()){
			// Readers treat only 1 as VTO, so any other stored value reads back as false.
			String sql = "UPDATE channels SET isVTO =?  WHERE did = ? and num = ?";
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new Object[]{isVTO,did,num});
		}
	}
	
	/**
	 * 插入一条通道信息
	 */
	public void insertChannel(String name ,int did ,int num){
		synchronized(DeviceDBHelper.instance()){
			// There is no duplicate check and no unique constraint, so calling this for an
			// existing did and num adds a second row, and getChannelByDIDAndNum then returns
			// whichever of the two it reads last.
			String sql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new Object[]{did,num,name});
		}
	}
	
}
