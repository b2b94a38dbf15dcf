/*
 * Tests of the defence screen and of DefenceConfigModule against a simulated device whose zones
 * and password come from system properties, which tearDown clears. Each screen test stores a
 * device, starts the home screen, taps the row menu's defence item and builds DefenceActivity from
 * the started Intent. The tests then wait with TestSupport.idleUntil on something visible, such as
 * a selected button, a toast or a dialog, and read the device's state back through
 * TestSupport.simDevice. The last test calls the module's asynchronous requests directly with
 * listeners that write into one-element arrays.
 */
package com.mm.arc.device.defence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_OUT;
import com.mm.Component.Login.LoginHandle;
import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.config.defence.DefenceAreaStateGetTask;
import com.mm.arc.device.config.defence.DefenceConfigModule;
import com.mm.arc.device.config.defence.DefenceConfigServer;
import com.mm.arc.device.config.defence.DefenceConfigTask;
import com.mm.arc.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DefenceTest {
	/**
	 * defenceFromList reads started activities from it, so a home screen must have been started in
	 * the same test first.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		TestSupport.setUpDatabase();
	}

	@After
	public void tearDown() {
		System.clearProperty("netsdk.openZones");
		System.clearProperty("netsdk.bypassZones");
		System.clearProperty("netsdk.alarmIn");
		System.clearProperty("netsdk.password");
	}

	/** The device list's row menu, "defence": the Intent of the screen it opens, or null. */
	private Intent defenceFromList() {
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		// Position 1 is the stored device's row; the click opens the popup menu that is read next
		// as the latest popup window.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.devicemanager_defence).performClick();
		TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null, 5000);
		// Null when the login ended in a toast rather than a started screen.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Stores a device at ip, starts the app and opens its defence screen from the device list. */
	private DefenceActivity openDefence(String ip) {
		TestSupport.addDevice("Shop", ip, "admin");
		home = TestSupport.startHome();
		// setup() runs the activity through resume and visible() attaches its window, so later
		// clicks reach its views.
		return Robolectric.buildActivity(DefenceActivity.class, defenceFromList()).setup().visible().get();
	}

	private static TextView button(DefenceActivity defence, int id) {
		return (TextView) defence.findViewById(id);
	}

	/** Taps the view and runs until the toast shows this text. */
	private static void tapUntilToast(View view, String text) {
		view.performClick();
		// The wait compares the exact text, so an earlier toast with other text does not end it.
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Taps the view and runs until a dialog other than the progress dialog shows; returns it. */
	private static AlertDialog tapUntilDialog(View view) {
		view.performClick();
		TestSupport.idleUntil(() -> {
			Dialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the check skips the progress dialog that
			// shows while a request runs.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		}, 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void eachSceneArmsAndItsButtonDisarms() throws Exception {
		DefenceActivity defence = openDefence("10.7.1.1");
		int[] ids = { R.id.tv_def_all, R.id.tv_def_home, R.id.tv_def_out, R.id.tv_def_rightnow };
		// scenes[i] is the scene the device must record after arming with ids[i].
		int[] scenes = { 3, 2, 1, 4 };
		for (int i = 0; i < ids.length; i++) {
			TextView tv = button(defence, ids[i]);
			String label = tv.getText().toString();
			tv.performClick();
			TestSupport.idleUntil(tv::isSelected, 5000);
			assertEquals("Disarm", tv.getText().toString());
			// While a scene is armed, the next button in the ring is disabled; (i + 1) % 4 wraps
			// from the last button back to the first.
			assertFalse(button(defence, ids[(i + 1) % 4]).isEnabled());
			assertEquals(true, TestSupport.simDevice("10.7.1.1", "armed"));
			assertEquals(scenes[i], TestSupport.simDevice("10.7.1.1", "scene"));

			tv.performClick();
			TestSupport.idleUntil(() -> !tv.isSelected(), 5000);
			assertEquals(label, tv.getText().toString());
			assertTrue(button(defence, ids[(i + 1) % 4]).isEnabled());
			assertEquals(false, TestSupport.simDevice("10.7.1.1", "armed"));
		}

		// the screen opened again reads the scene the device is armed in
		button(defence, R.id.tv_def_out).performClick();
		TestSupport.idleUntil(() -> button(defence, R.id.tv_def_out).isSelected(), 5000);
		// Built without visible(); the armed scene is read as the screen is set up, so creation is
		// enough.
		DefenceActivity again = Robolectric.buildActivity(DefenceActivity.class, defenceFromList()).setup().get();
		assertTrue(button(again, R.id.tv_def_out).isSelected());
		assertFalse(button(again, R.id.tv_def_all).isEnabled());
	}

	@Test
	public void openZonesStopArmingAllButForceArms() throws Exception {
		// Zones 0 and 2 are open and are reported 1-based, as Zone 1 and Zone 3.
		System.setProperty("netsdk.openZones", "0,2");
		DefenceActivity defence = openDefence("10.7.2.1");
		TextView all = button(defence, R.id.tv_def_all);

		AlertDialog failed = tapUntilDialog(all);
		assertEquals("Zone 1,Zone 3 Arming failed", shadowOf(failed).getMessage().toString());
		assertFalse(all.isSelected());
		assertEquals(false, TestSupport.simDevice("10.7.2.1", "armed"));
		// The failure dialog's positive button arms the device by force despite the open zones.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(all::isSelected, 5000);
		assertEquals(true, TestSupport.simDevice("10.7.2.1", "armed"));

		all.performClick();
		TestSupport.idleUntil(() -> !all.isSelected(), 5000);
		TextView homeArm = button(defence, R.id.tv_def_home);
		// Arming at home with the same open zones shows a dialog with OK only and no way to force.
		AlertDialog reason = tapUntilDialog(homeArm);
		assertEquals("Zone 1,Zone 3 Arming failed", shadowOf(reason).getMessage().toString());
		assertEquals("OK", reason.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, reason.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(homeArm.isSelected());
		assertEquals(false, TestSupport.simDevice("10.7.2.1", "armed"));
	}

	@Test
	public void soundAndSilentAlarmReachTheDevice() throws Exception {
		DefenceActivity defence = openDefence("10.7.3.1");
		tapUntilToast(defence.findViewById(R.id.voice_alarm_imageview), "Sound alarm set");
		assertEquals(1, TestSupport.simDevice("10.7.3.1", "soundAlarms"));
		tapUntilToast(defence.findViewById(R.id.no_voice_alarm_imageview), "Silent alarm set");
		assertEquals(1, TestSupport.simDevice("10.7.3.1", "silentAlarms"));

		// the device at that address now has another password: the alarms fail
		TestSupport.simDevices().remove("10.7.3.1");
		System.setProperty("netsdk.password", "changed");
		tapUntilToast(defence.findViewById(R.id.voice_alarm_imageview), "Failed to set sound alarm");
		tapUntilToast(defence.findViewById(R.id.no_voice_alarm_imageview), "Failed to set silent alarm");
	}

	@Test
	public void zonesListTheirStatesAndTheGuideShowsOnce() throws Exception {
		// Four alarm inputs: index 1 open and index 2 bypassed, matching the second and third
		// icons below.
		System.setProperty("netsdk.alarmIn", "4");
		System.setProperty("netsdk.openZones", "1");
		System.setProperty("netsdk.bypassZones", "2");
		DefenceActivity defence = openDefence("10.7.4.1");
		DefenceAreaActivity zones = openZones(defence);
		assertIcons(zones, R.drawable.arm_body_sector_close_n, R.drawable.arm_body_sector_open_n,
				R.drawable.arm_body_sector_bypass_n, R.drawable.arm_body_sector_close_n);

		// The first visit to the zone list starts GuideActivity.
		Intent guideIntent = shadowOf(zones).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		// Child 1 of the guide's root frame closes it; its result is handed back by hand, and
		// after that isFirstIn is false.
		FrameLayout layout = (FrameLayout) guide.findViewById(android.R.id.content);
		((FrameLayout) layout.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(guide.isFinishing());
		shadowOf(zones).receiveResult(guideIntent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(zones).getBoolean("isFirstIn", true));

		// armed (forced past the open zone), the open zone is in alarm; the guide stays away
		tapUntilDialog(button(defence, R.id.tv_def_all)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The forced arming above passes the open zone, so the list shows that zone in alarm.
		TestSupport.idleUntil(() -> button(defence, R.id.tv_def_all).isSelected(), 5000);
		DefenceAreaActivity armed = openZones(defence);
		assertIcons(armed, R.drawable.arm_body_sector_close_n, R.drawable.arm_body_sector_arm_n,
				R.drawable.arm_body_sector_bypass_n, R.drawable.arm_body_sector_close_n);
		// isFirstIn is now false, so no guide starts.
		assertNull(shadowOf(armed).getNextStartedActivity());
	}

	@Test
	public void aFailedOpenZoneQueryShowsItsMessage() throws Exception {
		DefenceActivity defence = openDefence("10.7.7.1");
		// the device does not answer the open-zone query: the server hands back no states
		Field server = DefenceConfigServer.class.getDeclaredField("defenceConfigServer");
		server.setAccessible(true);
		server.set(null, new DefenceConfigServer() {
			@Override
			public int[] requestAlarmState(int count, LoginHandle handle, int[] states, int waitTime) {
				return null;
			}
		});
		try {
			tapUntilToast(defence.findViewById(R.id.area_imageview), "Failed to get the alarm state");
			assertNull(shadowOf(defence).getNextStartedActivity());
		} finally {
			server.set(null, null);
		}
	}

	@Test
	public void aCancelledProgressDialogIsNotShownOnTheNextScreen() {
		DefenceActivity defence = openDefence("10.7.8.1");
		// A second screen shows a cancellable progress dialog, which back cancels, and is then
		// destroyed.
		ActivityController<DefenceActivity> closed = Robolectric.buildActivity(DefenceActivity.class, defenceFromList()).setup();
		closed.get().showProgressDialog("Wait", true);
		Dialog cancelled = ShadowDialog.getLatestDialog();
		cancelled.onBackPressed();
		closed.pause().stop().destroy();

		defence.findViewById(R.id.area_imageview).performClick();
		// Taken right after the tap, before idling, so it is the dialog the first screen showed
		// for its own request.
		Dialog shown = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> shadowOf(defence).peekNextStartedActivity() != null, 5000);
		assertNotSame(cancelled, shown);
	}

	private static DefenceAreaActivity openZones(DefenceActivity defence) {
		defence.findViewById(R.id.area_imageview).performClick();
		TestSupport.idleUntil(() -> shadowOf(defence).peekNextStartedActivity() != null, 5000);
		Intent intent = shadowOf(defence).getNextStartedActivity();
		return Robolectric.buildActivity(DefenceAreaActivity.class, intent).setup().visible().get();
	}

	private static void assertIcons(DefenceAreaActivity zones, int... icons) {
		ListView list = (ListView) zones.findViewById(R.id.defenc_area_listview);
		// One row for each alarm input.
		assertEquals(icons.length, list.getAdapter().getCount());
		for (int i = 0; i < icons.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView icon = (ImageView) row.findViewById(R.id.channel_icon);
			// getCreatedFromResId is the resource id the icon's drawable was loaded from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals("Zone " + (i + 1), ((TextView) row.findViewById(R.id.channel_item_desc)).getText().toString());
		}
	}

	@Test
	public void wrongPasswordShowsItsMessageAndOpensNothing() {
		TestSupport.addDevice("Shop", "10.7.5.1", "wrong");
		home = TestSupport.startHome();
		assertNull(defenceFromList());
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void configRulesAndZoneStateOrder() throws Exception {
		System.setProperty("netsdk.alarmIn", "4");
		System.setProperty("netsdk.openZones", "1,2");
		System.setProperty("netsdk.bypassZones", "2,3");
		Device dev = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.7.6.1", "admin"));
		// The two views differ only in their tag; disarming with the all-zones view while armed at
		// home gives -2, so the result depends on which view is passed.
		View all = new View(RuntimeEnvironment.getApplication());
		all.setTag(R.string.mm_all_zone_attend);
		View homeArm = new View(RuntimeEnvironment.getApplication());
		homeArm.setTag(R.string.mm_home_zone_attend);
		DefenceConfigModule module = DefenceConfigModule.instance();
		// One-element arrays let the listeners write results; null means no answer yet, so each
		// request is preceded by a reset.
		Integer[] result = new Integer[1];
		int[][] zones = new int[1][];
		DefenceConfigTask.OnDefenceUpdateListener arm = new DefenceConfigTask.OnDefenceUpdateListener() {
			public void OnDefenceOn(int r, boolean isForce, CTRL_ARM_DISARM_PARAM_EX_OUT out, Object view) {
				result[0] = r;
			}

			public void OnDefenceOff(int r, Object view) {
				result[0] = r;
			}
		};
		DefenceAreaStateGetTask.OnDefenceAreaStateGetListener area = (r, states) -> {
			result[0] = r;
			zones[0] = states;
		};
		BooleanSupplier done = () -> result[0] != null;

		// disarming an unarmed device: -2
		module.requestTrunoffDefenceAsync(dev, arm, 3000, homeArm);
		// Result -2 here comes from disarming a device that is not armed.
		TestSupport.idleUntil(done, 5000);
		assertEquals(-2, (int) result[0]);
		// forced arming at home passes the open zone; arming it again: -2
		result[0] = null;
		// Type 2 is the home scene; forcing passes open zone 1, and the device records scene 2.
		module.requestTurnonDefenceByTypeAsync(dev, 2, true, arm, 3000, homeArm);
		TestSupport.idleUntil(done, 5000);
		assertEquals(0, (int) result[0]);
		result[0] = null;
		// Arming again while already armed gives -2 and leaves scene 2 in place.
		module.requestTurnonDefenceByTypeAsync(dev, 3, true, arm, 3000, all);
		TestSupport.idleUntil(done, 5000);
		assertEquals(-2, (int) result[0]);
		assertEquals(2, TestSupport.simDevice("10.7.6.1", "scene"));
		// disarming from another scene: -2, the device stays armed
		result[0] = null;
		// Disarming with the all-zones view while armed at home gives -2, and the device stays
		// armed.
		module.requestTrunoffDefenceAsync(dev, arm, 3000, all);
		TestSupport.idleUntil(done, 5000);
		assertEquals(-2, (int) result[0]);
		assertEquals(true, TestSupport.simDevice("10.7.6.1", "armed"));

		// armed: bypass, then alarm (the open zone that is not bypassed); the open state is not asked
		result[0] = null;
		// The final argument true asks for the states of an armed device.
		module.requestDefenceAreaStateAsync(dev, area, 3000, true);
		TestSupport.idleUntil(done, 5000);
		// Armed: zone 1 is open and not bypassed, so it reads 2; zone 2 is open but bypassed and
		// zone 3 is bypassed, so both read 1.
		assertArrayEquals(new int[] { 0, 2, 1, 1 }, zones[0]);

		result[0] = null;
		// Disarming with the home view matches the armed scene and succeeds with 0.
		module.requestTrunoffDefenceAsync(dev, arm, 3000, homeArm);
		TestSupport.idleUntil(done, 5000);
		assertEquals(0, (int) result[0]);
		assertEquals(false, TestSupport.simDevice("10.7.6.1", "armed"));
		// disarmed: the open state comes last and wins over bypass
		result[0] = null;
		// The final argument false asks for the states of a disarmed device.
		module.requestDefenceAreaStateAsync(dev, area, 3000, false);
		TestSupport.idleUntil(done, 5000);
		// Disarmed: zones 1 and 2 are open and read 3, so on zone 2 the open state overrides the
		// bypass; zone 3 stays bypassed at 1.
		assertArrayEquals(new int[] { 0, 3, 3, 1 }, zones[0]);
	}
}
