/*
 * Checks the device and push stores directly, on a database built by TestSupport. It covers
 * devices with their regular and zero channels, then the push table's 256-item limit, its unread
 * count and deletion by uid.
 */
package com.mm.arc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mm.arc.TestSupport;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.IPushDataInfo;
import com.mm.arc.datacenter.PushItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.setUpDatabase();
	}

	/**
	 * Sorting makes the comparison independent of row order; each entry is the channel number, a
	 * colon and the name.
	 */
	private static List<String> names(List<Channel> channels) {
		List<String> names = new ArrayList<String>();
		for (Channel c : channels) {
			names.add(c.getNum() + ":" + c.getName());
		}
		java.util.Collections.sort(names);
		return names;
	}

	@Test
	public void devicesAndTheirChannels() {
		int id = TestSupport.addDevice("Shop", "10.0.0.5", "admin");
		Device stored = DeviceManager.instance().getDeviceByID(id);
		assertEquals("Shop", stored.getDeviceName());
		assertEquals(id, DeviceManager.instance().getDevice(0).getId());
		assertTrue(DeviceManager.instance().isNameExist("Shop"));
		assertTrue(DeviceManager.instance().isDevExist("10.0.0.5", "37777"));
		// The one channel from addDevice gets number 0 and the name Channel 01, from the prefix
		// "Channel".
		assertEquals("[0:Channel 01]", names(ChannelManager.instance().getChannelsByDid(id)).toString());

		// Three names also set the device's channel count to 3, and a single name shrinks it back
		// to 1, with only that channel left.
		ChannelManager.instance().updateChannelNames(id, new String[] { "A", "B", "C" });
		assertEquals("[0:A, 1:B, 2:C]", names(ChannelManager.instance().getChannelsByDid(id)).toString());
		assertEquals(3, DeviceManager.instance().getDeviceByID(id).getChannelCount());
		ChannelManager.instance().updateChannelNames(id, new String[] { "X" });
		assertEquals("[0:X]", names(ChannelManager.instance().getChannelsByDid(id)).toString());
		assertEquals(1, DeviceManager.instance().getDeviceByID(id).getChannelCount());

		// Zero channels: 8 inputs make 2 groups of 4, 32 make 2 of 16, 3 none; regular channels stay.
		Device device = DeviceManager.instance().getDeviceByID(id);
		ChannelManager.instance().insertZeroChannel(device, 8);
		assertEquals(2, ChannelManager.instance().getZeroChannelsByDid(id).size());
		// Deleting first means the count after the 3-input insert reflects that insert alone.
		ChannelManager.instance().deleteZeroChannelByDid(id);
		ChannelManager.instance().insertZeroChannel(device, 3);
		assertEquals(0, ChannelManager.instance().getZeroChannelsByDid(id).size());
		ChannelManager.instance().insertZeroChannel(device, 32);
		assertEquals(2, ChannelManager.instance().getZeroChannelsByDid(id).size());
		assertEquals(3, ChannelManager.instance().getChannelsByDid(id).size());

		// Deleting the device removes its channel rows as well.
		DeviceManager.instance().delDeviceById(id);
		assertEquals(null, DeviceManager.instance().getDeviceByID(id));
		assertEquals(0, DeviceManager.instance().getDeviceCount());
		assertEquals(0, ChannelManager.instance().getChannelsByDid(id).size());
	}

	@Test
	public void pushItemsAreTrimmedAndCountedUnread() {
		IPushDataInfo push = DataEntry.instance().getPushIntgerface();
		for (int i = 0; i < 256; i++) {
			// 256 items, with times from 1000 to 1255 ms, fill the table.
			PushManager.instance().insertPushItem(new PushItem(0, "10.0.0.5", "UID1", "VideoMotion", 0, 1000L + i, 0));
		}
		// The list is newest first, so index 255 is the item at time 1000, the oldest.
		PushItem oldest = push.getAllPushItems().get(255);
		File oldestFolder = new File(oldest.getPictruePath(context));
		// The oldest item's picture folder exists after the inserts, so its removal can be seen
		// below.
		assertTrue(oldestFolder.exists());

		PushItem newest = new PushItem(1, "10.0.0.5", "UID1", "AlarmLocal", 0, 5000L, 0);
		// The 257th insert, made through the interface, keeps the count at 256 by dropping the
		// oldest item and deleting its folder.
		push.insertPushItem(context, newest);
		assertEquals(256, push.getPushItemCount());
		assertNotNull(push.getPushItemByID(newest.getId()));
		assertEquals(null, push.getPushItemByID(oldest.getId()));
		assertFalse(oldestFolder.exists());

		assertEquals(256, push.getUnReadCount());
		// Position 0 is the newest item, the one just inserted, so marking it read leaves 255
		// unread.
		push.markPushMsgRead(push.getPushItemByPosition(0));
		assertEquals(255, push.getUnReadCount());
		assertEquals(255, PushManager.instance().getUnReadPushMsgCount());
		assertEquals(1, push.getPushItemByID(newest.getId()).getRead());

		// Every stored item has the uid UID1, so deleting by that uid empties the table.
		push.delPushByUID(context, "UID1");
		assertEquals(0, push.getPushItemCount());
	}
}
