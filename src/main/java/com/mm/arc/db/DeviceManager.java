/*
 * Keeps an in-memory list of Device objects loaded from the devices table when the manager is
 * built, and serves count and position lookups from that list, while the other lookups query the
 * table directly. Each database access runs inside a lock on the DeviceDBHelper singleton, so
 * calls from different threads take turns on that one helper object. addDevice and delDeviceById
 * change both the table and the cached list. The update methods write only to the table. Deleting
 * a device also deletes its channels through ChannelManager, and insertCloudDevice adds a device
 * and then one channel for it.
 */
package com.mm.arc.db;

import android.database.Cursor;
import android.util.Log;

import com.mm.arc.datacenter.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceManager {
	/**
	 * Cache read by getDeviceCount and getDevice, in the order rows came from the table and then
	 * in insertion order.
	 */
	private List<Device> list;

	/**
	 * Created lazily by instance(); the constructor is public too, so a separately built manager
	 * would hold its own cache.
	 */
	private static DeviceManager deviceManager;

	public DeviceManager() {
		list = new ArrayList<Device>();
		// getAllDevice returns a new list, empty if the query fails, so list is never null after
		// construction.
		list = getAllDevice();
	}

	/**
	 * Synchronized so two threads calling this at the same time cannot both see null and build two
	 * managers.
	 */
	public synchronized static DeviceManager instance() {
		if (deviceManager == null) {
			deviceManager = new DeviceManager();
		}
		return deviceManager;
	}

	public int getDeviceCount() {
		return list.size();
	}

	public Device getDevice(int pos) {
		// Only the upper bound is checked: with 3 devices, pos 3 logs and returns null, while a
		// negative pos goes on to list.get and throws IndexOutOfBoundsException.
		if (pos >= list.size()) {
			Log.d("DeviceManager", "position is invalid");
			return null;
		}

		return list.get(pos);
	}

	public void modifyDevice(Device dev) {

	}

	public void close() {
		// Takes the same lock as the queries, so closing waits for a running query to finish.
		synchronized (DeviceDBHelper.instance()) {
			DeviceDBHelper.instance().close();
		}
	}

	/**
	 * get all device
	 */

	public List<Device> getAllDevice() {
		// Builds a fresh Device per row, looking each column up by name; an exception is printed
		// and the rows read before it are still returned, so a failure midway yields a partial
		// list.
		synchronized (DeviceDBHelper.instance()) {
			String sql = "SELECT * FROM devices";
			Cursor cursor = null;
			List<Device> list = new ArrayList<Device>();

			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, null);
				while (cursor.moveToNext()) {
					Device device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSubscribe(cursor.getInt(cursor.getColumnIndex("subscribe")));
					list.add(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// cursor stays null when rawQuery itself threw.
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}

	/**
	 * add a device
	 */
	public boolean addDevice(Device dev) {
		synchronized (DeviceDBHelper.instance()) {
			// The id column is left out, so the database assigns it; column names are filled in by
			// format, while values go in as bind arguments.
			String sql = "INSERT INTO devices(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
			sql = String.format(Locale.US, sql, "ip", "port", "username", "password", "devicename", "channelcount", "previewType",
					"playbackType", "uid", "devicetype", "subscribe");
			DeviceDBHelper.instance().getDatabase()
					.execSQL(
							sql,
							new Object[] { dev.getIp(), dev.getPort(), dev.getUserName(), dev.getPassWord(), dev.getDeviceName(),
									dev.getChannelCount(), dev.getPreviewType(), dev.getPlaybackType(), dev.getUid(), dev.getDeviceType(),
									dev.isSubscribe() });
			// The cached object takes the id the database assigned to the new row.
			dev.setId(DeviceDBHelper.instance().getSequence("devices"));
			// Appending keeps the positions of devices already in the cache, so getDevice indexes
			// held by callers stay valid.
			list.add(dev);
			// Reports true on every return; a failing execSQL throws an SQLException instead of
			// returning false.
			return true;
		}
	}

	public boolean delDeviceById(int did) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "DELETE FROM %s where %s=?";
			sql = String.format(Locale.US, sql, "devices", "id");
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new String[] { String.valueOf(did) });
			// Walks backwards so removing index i does not shift entries not yet visited: ids
			// [5,7,5] deleting 5 removes index 2, keeps 7, removes index 0, leaving [7].
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).getId() == did) {
					list.remove(i);
				}
			}
			// Channel rows for the device are removed after the device row, still under the helper
			// lock.
			ChannelManager.instance().deleteChannelsByDid(did);
			return true;
		}
	}
	
	/**
	 * Changes only the table; a Device already in the cached list keeps its old subscribe value.
	 */
	public void updateSubscribeById(int did, int subscribe) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "UPDATE %s SET %s = ? WHERE %s = ?";
			sql = String.format(Locale.US, sql, "devices", "subscribe", "id");
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new String[] {String.valueOf(subscribe), String.valueOf(did)});
		}
	}

	/**
	 * 更新设备的通道数
	 * @param did 设备id
	 * @param chnCount 通道数
	 */
	public void updateChnCountById(int did, int chnCount) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "UPDATE %s SET %s = ? WHERE %s = ?";
			sql = String.format(Locale.US, sql, "devices", "channelcount", "id");
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new String[] {String.valueOf(chnCount), String.valueOf(did)});
		}
	}
	/*
	 * update device info
	 */
	public boolean updateDevice(Device dev) {
		synchronized (DeviceDBHelper.instance()) {
			// Ten SET columns plus id in the WHERE clause; the bind array below must follow this
			// order, where previewType and playbackType come after subscribe, unlike the insert.
			// uid is not written.
			String sql = "UPDATE devices SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? ,%s=? , %s=?, %s=?, %s=? where %s=?";
			sql = String.format(Locale.US, sql, "ip", "port", "username", "password", "devicename", "channelcount", "devicetype", "subscribe",
					"previewType", "playbackType", "id");
			DeviceDBHelper.instance().getDatabase()
					.execSQL(
							sql,
							new Object[] { dev.getIp(), dev.getPort(), dev.getUserName(), dev.getPassWord(), dev.getDeviceName(),
									dev.getChannelCount(), dev.getDeviceType(), dev.isSubscribe(), dev.getPreviewType(),
									dev.getPlaybackType(), dev.getId() });
		}
		// Returns true even when no row has the given id.
		return true;
	}

	public boolean upDateDeviceType(int oldType, int newType, int devID) {
		// Equal types or an unknown id leave the table untouched and still return true; the Device
		// changed here is a fresh copy from the table, not the cached one.
		if (oldType != newType) {
			Device device = getDeviceByID(devID);
			if (device != null) {
				device.setDeviceType(newType);
				return updateDevice(device);
			}
		}
		return true;
	}

	/**
	 * 根据有无对讲，来进行修改数据库
	 */
	public boolean updateDeviceAboutVTO(int hasVTO, int did) {
		synchronized (DeviceDBHelper.instance()) {
			// hasVTO is not read by any of the loaders in this class.
			String sql = "UPDATE devices SET hasVTO=? where id=?";
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new Object[] { hasVTO, did });
		}
		return true;
	}
	
	/**
	 * query device by ID
	 */
	public Device getDeviceByID(int devID) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "SELECT * FROM devices where id = ?";
			Device device = null;
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(devID) });
				// Each matching row overwrites device, so the last row wins; null is returned when
				// nothing matches or the query throws.
				while (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSubscribe(cursor.getInt(cursor.getColumnIndex("subscribe")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return device;
		}
	}

	/**
	 * query device by ip
	 */

	public Device getDeviceByIP(String devIP) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "SELECT * FROM devices where ip = ?";
			Device device = null;
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[] { devIP });
				// Several devices can share an IP with different ports (isDevExist checks both),
				// and then the last matching row is returned.
				while (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSubscribe(cursor.getInt(cursor.getColumnIndex("subscribe")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return device;
		}
	}

	public Device getDeviceByUID(String uid) {
		synchronized (DeviceDBHelper.instance()) {
			// As with the other lookups, null when no row matches, otherwise the last matching
			// row.
			String sql = "SELECT * FROM devices where uid = ?";
			Device device = null;
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[] { uid });
				while (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSubscribe(cursor.getInt(cursor.getColumnIndex("subscribe")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return device;
		}
	}

	/**
	 * 通过通道ID查找到相应的设备
	 * @param channelID 通道ID
	 */
	public Device getDeviceByChannelID(int channelID) {
		synchronized (DeviceDBHelper.instance()) {
			// If the channel id does not exist the subquery yields NULL, no device matches, and
			// null is returned; only the first row is read.
			String sql = "SELECT * FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
			Device device = null;
			Cursor cursor = null;
			try {
				cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[] { String.valueOf(channelID) });
				if (cursor.moveToNext()) {
					device = new Device();
					device.setId(cursor.getInt(cursor.getColumnIndex("id")));
					device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
					device.setPort(cursor.getString(cursor.getColumnIndex("port")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("username")));
					device.setPassWord(cursor.getString(cursor.getColumnIndex("password")));
					device.setDeviceName(cursor.getString(cursor.getColumnIndex("devicename")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("channelcount")));
					device.setPreviewType(cursor.getInt(cursor.getColumnIndex("previewType")));
					device.setPlaybackType(cursor.getInt(cursor.getColumnIndex("playbackType")));
					device.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
					device.setSubscribe(cursor.getInt(cursor.getColumnIndex("subscribe")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return device;
		}
	}
	
	/*
	 * check devices name is exist
	 */

	public boolean isNameExist(String devName) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "SELECT count(*) FROM devices WHERE devicename = ?";
			// No try/finally here: an exception from rawQuery reaches the caller. count(*) always
			// yields exactly one row.
			Cursor cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[] { devName });
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					cursor.close();
					return true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * check dev IP is exist
	 */
	public boolean isDevExist(String devIP, String devPort) {
		synchronized (DeviceDBHelper.instance()) {
			// A device counts as present only when both ip and port strings match one row.
			String sql = "SELECT count(*) FROM devices WHERE ip = ? and port = ?";
			Cursor cursor = DeviceDBHelper.instance().getDatabase().rawQuery(sql, new String[] { devIP, devPort });
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					cursor.close();
					return true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/*
	 * insert push msg
	 */
	public void insertPushMsg(String devip, String DUID, String channelID, String type, long currtime) {
		synchronized (DeviceDBHelper.instance()) {
			String sql = "INSERT INTO pushmsg(ip,uid,channelId,type,time) VALUES(?,?,?,?,?)";
			// channelID must hold a decimal integer; otherwise Integer.valueOf throws
			// NumberFormatException to the caller before anything is inserted.
			DeviceDBHelper.instance().getDatabase().execSQL(sql, new Object[] { devip, DUID, Integer.valueOf(channelID), type, currtime });
		}
	}
	
	
	/**
	 * 插入一个云设备
	 */
	public void insertCloudDevice(Device oDevice, String sChannelName, String sDefultPassWord) {
		// addDevice takes this same lock again, which works because Java monitors are reentrant.
		synchronized (DeviceDBHelper.instance()) {
			// Any exception from here on is swallowed, so the caller cannot tell whether the
			// device or its channel was stored.
			try {
				UUID oUUID = UUID.randomUUID();
				oDevice.setChannelCount(1);
				// A random UUID string becomes the device uid, and the preview and playback types
				// are fixed before the row is written.
				oDevice.setUid(oUUID.toString().trim());
				oDevice.setPreviewType(1);
				oDevice.setPlaybackType(2);
				// Goes through instance() so the singleton's cached list receives the device.
				DeviceManager.instance().addDevice(oDevice);
				
				// Reads the table sequence again to get the new row's id for the channel; a result
				// of -1 stops before any channel is added.
				int did = DeviceDBHelper.instance().getSequence("devices");
				if (did == -1) {
					return;
				}
				// Builds the single channel name from the given prefix and a two-digit index, e.g.
				// "Front" becomes "Front 01".
				String s = String.format(Locale.US, "%s %02d", sChannelName, 1);
				ChannelManager.instance().insertChannelsByDid(did, new String[] { s });
			} catch (Exception e) { 
				
			}
		}
	}
	
}
