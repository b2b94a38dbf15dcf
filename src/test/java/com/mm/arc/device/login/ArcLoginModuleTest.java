/*
 * Logs two stored devices in through ArcLoginModule.instance().loginToDevice. "Shop", stored with
 * password admin, must get a nonzero handle, a channel count of 4 and four channel names saved
 * under its id. "Office", stored with password wrong, must get handle 0 and an error code that
 * ErrorHelper turns into "Wrong password".
 */
package com.mm.arc.device.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mm.Component.Login.LoginHandle;
import com.mm.arc.TestSupport;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.utility.ErrorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 4: the login every job rests on, through ArcLoginModule and the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArcLoginModuleTest {
	@Test
	public void loginStoresChannelNamesAndAWrongPasswordGivesItsMessage() {
		Context context = TestSupport.setUpDatabase();
		int shop = TestSupport.addDevice("Shop", "10.0.1.1", "admin");
		int office = TestSupport.addDevice("Office", "10.0.1.2", "wrong");

		LoginHandle ok = ArcLoginModule.instance().loginToDevice(DeviceManager.instance().getDeviceByID(shop));
		assertTrue(ok.handle != 0);
		assertEquals(4, ok.channelNumber);
		assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03", "Channel 04"),
				ChannelManager.instance().getChannelNamesByDid(shop));

		LoginHandle failed = ArcLoginModule.instance().loginToDevice(DeviceManager.instance().getDeviceByID(office));
		assertEquals(0, failed.handle);
		assertEquals("Wrong password", ErrorHelper.getError(failed.errorCode, context));
		// A failed login must not rewrite the channel list, so the office device keeps just
		// Channel 01.
		assertEquals(Arrays.asList("Channel 01"), ChannelManager.instance().getChannelNamesByDid(office));
	}
}
