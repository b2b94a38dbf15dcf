package com.mm.arc.alarmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mm.Api.DirectPBCamera;
import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.home.HomeActivity;
import com.mm.arc.home.SplashActivity;
import com.mm.arc.utility.ErrorHelper;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmMessageTest {
	private Context context;

	@Before
	public void setUp() {
		// Every test starts from emptied singletons and a freshly created database.
		context = TestSupport.setUpDatabase();
	}

	@After
	public void tearDown() {
		// The subscription test sets this property so that a login fails; clearing it here keeps
		// it from reaching later tests.
		System.clearProperty("netsdk.password");
	}

	/** The push service hands a message to the app as its broadcast. */
	private void push(String message) {
		// The category is the app's own package, and the looper runs at once, so the receiver has
		// handled the message when this returns.
		context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An alarm of a stored device, named by its uid, on its channel 0. */
	private void push(Device device, String type, String time) {
		push("{\"data\":{\"msg\":\"" + device.getIp() + "::" + device.getUid() + "::0::" + type + "::" + time + "\"}}");
	}

	private List<PushItem> stored() {
		return DataEntry.instance().getPushIntgerface().getAllPushItems();
	}

	private static int background(View view) {
		// Drawables are compared by the resource id they were created from, not by pixels.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void receivedAlarmIsStoredNotifiedAndOpensItsDetail() {
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.1", "admin"));
		HomeActivity home = TestSupport.startHome();
		View news = home.findViewById(R.id.title_left_image);
		assertEquals(R.drawable.equipment_title_news_h, background(news));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		push("{\"data\":{\"msg\":\"10.0.9.1::10.0.9.1::0::VideoMotion::2026-12-15 10:00:00\"}}"); // named by its address, not its uid
		// A msg at the top level, with no data wrapper around it, is not accepted either.
		push("{\"msg\":\"10.0.9.1::" + shop.getUid() + "::0::VideoMotion::2026-12-15 10:00:00\"}");
		// Neither rejected message stores a row, posts a notification or changes the button.
		assertEquals(0, stored().size());
		assertEquals(0, shadowOf(nm).size());
		assertEquals(R.drawable.equipment_title_news_h, background(news));

		push(shop, "VideoMotion", "2026-12-15 10:00:00");
		assertEquals(1, stored().size());
		PushItem item = stored().get(0);
		assertEquals("VideoMotion", item.getType());
		// One unread message switches the news button from the _h background to the _n one.
		assertEquals(R.drawable.equipment_title_news_n, background(news));

		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("ARC", shadowOf(n).getContentTitle());
		// The notification text joins the stored device's name with the type's display label,
		// Motion detection for VideoMotion.
		assertEquals("Device：Shop  raised an alarm:Motion detection", shadowOf(n).getContentText());
		// A channel for the notification's channel id must have been created.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));

		// Tapping it: Splash, then Home on the alarm list, then the message's detail.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		// Each screen is built from the intent the screen before started, the way the system would
		// hand it on.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		Intent toHome = shadowOf(splash).getNextStartedActivity();
		HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		Intent toDetail = shadowOf(home2).getNextStartedActivity();
		assertEquals(AlarmMsgDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		// The detail opens for the very item that was stored, found by its row id.
		assertEquals(item.getId(), toDetail.getIntExtra("id", -1));
	}

	@Test
	public void alarmListShowsMarksReadOpensAndDeletes() throws Exception {
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.2", "admin"));
		HomeActivity home = TestSupport.startHome();
		push(shop, "VideoMotion", "2026-12-15 10:00:00");
		push(shop, "AlarmLocal", "2026-12-15 11:30:00");
		ListView rows = (ListView) openAlarmList(home).findViewById(R.id.alarmmsg_listview);
		assertEquals(3, rows.getChildCount()); // the pull header and two messages, newest first
		assertRow(rows.getChildAt(1), "Local alarm", "Shop Zone 1", "2026-12-15 11:30:00", false);
		assertRow(rows.getChildAt(2), "Motion detection", "Shop Zone 1", "2026-12-15 10:00:00", false);

		// stored().get(0) is the newest message, the one in row 1; a file is put in its picture
		// folder to show that deleting the message removes the folder with its contents.
		File pictures = new File(stored().get(0).getPictruePath(context));
		assertTrue(new File(pictures, "a.jpg").createNewFile());
		assertTrue(rows.getChildAt(1).performLongClick());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.mm_alarm_msg_delete), shadowOf(ask).getMessage());
		// Confirming runs the delete; the looper run lets the list refresh before it is checked.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pictures.exists());
		assertEquals(1, stored().size());
		// The row count drops from 3 to 2: the header and the one message left.
		assertEquals(2, rows.getChildCount());

		// One click both opens the detail and marks the message read, which recolours the row and
		// swaps its icon.
		rows.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(AlarmMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(stored().get(0).getId(), detail.getIntExtra("id", -1));
		assertEquals(1, stored().get(0).getRead());
		assertRow(rows.getChildAt(1), "Motion detection", "Shop Zone 1", "2026-12-15 10:00:00", true);
	}

	private void assertRow(View row, String type, String device, String time, boolean read) {
		// The colour is taken from the read or unread colour resource, and all three texts of the
		// row must carry it.
		int colour = context.getColor(read ? R.color.alarmmsg_read : R.color.alarmmsg_unread);
		TextView[] texts = { row.findViewById(R.id.title_first), row.findViewById(R.id.title_second), row.findViewById(R.id.msg_time) };
		assertEquals(type + "|" + device + "|" + time, texts[0].getText() + "|" + texts[1].getText() + "|" + texts[2].getText());
		for (TextView text : texts) {
			assertEquals(colour, text.getCurrentTextColor());
		}
		ImageView icon = row.findViewById(R.id.msg_type);
		// Read rows show the _h icon and unread rows the _n one.
		assertEquals(read ? R.drawable.news_body_newmassage_h : R.drawable.news_body_newmassage_n, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Home's left title button: the alarm list. */
	private static View openAlarmList(HomeActivity home) {
		home.findViewById(R.id.title_left_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The alarm list is Home's fragment at index 1; its view is returned so callers can find
		// rows in it.
		return home.getFragment(1).getView();
	}

	/** From Home: the alarm list, then the newest message's row; the detail screen the app starts. */
	private static AlarmMsgDetailActivity openNewestMessage(HomeActivity home) {
		ListView rows = (ListView) openAlarmList(home).findViewById(R.id.alarmmsg_listview);
		// Child 0 is the list's header, so child 1 is the newest message.
		rows.getChildAt(1).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(AlarmMsgDetailActivity.class, detail).setup().visible().get();
	}

	private static long seconds(String time) throws Exception {
		// The string is read in the JVM's default time zone; Locale.US fixes only the date
		// symbols.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
	}

	@Test
	@Config(qualifiers = "h2000dp") // room for every picture
	public void detailShowsTextPicturesVideoAndArms() throws Exception {
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.3", "admin"));
		HomeActivity home = TestSupport.startHome();
		push(shop, "VideoMotion", "2025-06-01 10:00:00");
		// The device has snapshots at 09:59:55, 10:00:00 and 10:00:05; the last can't be saved.
		File folder = new File(stored().get(0).getPictruePath(context));
		// A directory is made at the path the 10:00:05 snapshot would be written to, so saving it
		// fails and its row shows the load-failed image.
		assertTrue(new File(folder, "20250601100005.jpg/x").mkdirs());
		AlarmMsgDetailActivity detail = openNewestMessage(home);

		assertEquals(View.VISIBLE, detail.findViewById(R.id.title_tab).getVisibility());
		View pic = detail.getFragment(0).getView();
		assertEquals("Motion detection", ((TextView) pic.findViewById(R.id.msg_title)).getText().toString());
		assertEquals("2025-06-01 10:00:00", ((TextView) pic.findViewById(R.id.msg_time)).getText().toString());
		assertEquals("Device Shop Zone 1 raised an alarm", ((TextView) ((ViewGroup) pic.findViewById(R.id.main_layout)).getChildAt(2)).getText().toString());

		ListView pictures = (ListView) pic.findViewById(R.id.alarmmsg_pic_content);
		// The four children are a leading row and the three snapshots in time order; the wait, up
		// to 10 s, ends when the last one has turned to the failure image.
		TestSupport.idleUntil(() -> pictures.getChildCount() == 4
				&& imageRes(pictures.getChildAt(3)) == R.drawable.news_body_no_loadfaild_n, 10000);
		assertTrue(new File(folder, "20250601095955.jpg").isFile());
		assertTrue(new File(folder, "20250601100000.jpg").isFile());
		for (int i = 1; i <= 2; i++) {
			// Both saved snapshots are shown as decoded bitmaps, not as resource images.
			assertTrue(((ImageView) pictures.getChildAt(i).findViewById(R.id.iv_main)).getDrawable() instanceof BitmapDrawable);
		}

		// Video: the records around the alarm, 10 s before to 15 s after, open in the window.
		detail.findViewById(R.id.title_tab_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlayWindow window = (PlayWindow) detail.getFragment(1).getView().findViewById(R.id.playwindow);
		assertEquals("open", window.getWindow(0).getStateText());
		// Clicking child 2 of the first window starts playback, and the wait is for its state text
		// to read playing.
		window.getWindow(0).getChildAt(2).performClick();
		TestSupport.idleUntil(() -> "playing".equals(window.getWindow(0).getStateText()), 10000);
		DirectPBCamera camera = (DirectPBCamera) window.getCamera(0);
		// The window plays channel 0, the channel named in the push.
		assertEquals(0, camera.channel);
		assertEquals(seconds("2025-06-01 09:00:00"), camera.beginTime); // the hour files from 09:59:50 to 10:00:15
		// The start is floored to its hour and the end raised to the next hour: 09:59:50 gives
		// 09:00:00, and 10:00:15 gives 11:00:00.
		assertEquals(seconds("2025-06-01 11:00:00"), camera.endTime);

		// Defence: the device is disarmed; the button arms it, then disarms it.
		Button defence = (Button) detail.findViewById(R.id.btn_defence);
		// The test waits up to 5 s for the button to become enabled before reading its label,
		// which then offers arming.
		TestSupport.idleUntil(defence::isEnabled, 5000);
		assertEquals(context.getString(R.string.mm_defence_item_title_defence), defence.getText().toString());
		defence.performClick();
		TestSupport.idleUntil(() -> Boolean.TRUE.equals(TestSupport.simDevice("10.0.9.3", "armed")), 5000);
		TestSupport.idleUntil(() -> context.getString(R.string.mm_defence_item_title_undefence).equals(defence.getText().toString()), 5000);
		assertEquals(context.getString(R.string.mm_defence_defence_ok), ShadowToast.getTextOfLatestToast());
		defence.performClick();
		TestSupport.idleUntil(() -> context.getString(R.string.mm_defence_item_title_defence).equals(defence.getText().toString()), 5000);
		assertEquals(false, TestSupport.simDevice("10.0.9.3", "armed"));
		assertEquals(context.getString(R.string.mm_defence_undefence_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmVideoStopsOnlyForItsOwnDeviceAndReportsARemovedDevice() throws Exception {
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.6", "admin"));
		int other = TestSupport.addDevice("Office", "10.0.9.7", "admin");
		HomeActivity home = TestSupport.startHome();
		push(shop, "VideoMotion", "2025-06-01 10:00:00");
		AlarmMsgDetailActivity detail = openNewestMessage(home);
		detail.findViewById(R.id.title_tab_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlayWindow window = (PlayWindow) detail.getFragment(1).getView().findViewById(R.id.playwindow);
		window.getWindow(0).getChildAt(2).performClick();
		TestSupport.idleUntil(() -> "playing".equals(window.getWindow(0).getStateText()), 10000);

		// Another device's login drops: this window plays on; its own device's drop stops it.
		ArcLoginModule.instance().onDisConnect("10.0.9.7", 37777, String.valueOf(other));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("playing", window.getWindow(0).getStateText());
		ArcLoginModule.instance().onDisConnect("10.0.9.6", 37777, String.valueOf(shop.getId()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("open", window.getWindow(0).getStateText());

		// The device is deleted while its message is open: playing again shows the failure.
		DeviceManager.instance().delDeviceById(shop.getId());
		window.getWindow(0).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("open", window.getWindow(0).getStateText());
		assertEquals(ErrorHelper.getError(ErrorHelper.UNKNOW_ERROR, context), window.getWindow(0).getToolbarText());
	}

	@Test
	public void aNewMessageFromAnotherDeviceShowsThatDevicesArmState() {
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.8", "admin"));
		Device office = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Office", "10.0.9.9", "admin"));
		HomeActivity home = TestSupport.startHome();
		push(office, "AlarmLocal", "2026-12-15 10:00:00");
		push(shop, "AlarmLocal", "2026-12-15 11:00:00");
		// Stored items come newest first, so index 1 is Office's earlier message.
		int officeMessage = stored().get(1).getId();
		ListView rows = (ListView) openAlarmList(home).findViewById(R.id.alarmmsg_listview);
		// Row 1 is the newest message, which is Shop's.
		rows.getChildAt(1).performClick();
		ActivityController<AlarmMsgDetailActivity> detail = Robolectric.buildActivity(AlarmMsgDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible();
		Button defence = (Button) detail.get().findViewById(R.id.btn_defence);
		TestSupport.idleUntil(defence::isEnabled, 5000);
		defence.performClick(); // Shop is armed
		TestSupport.idleUntil(() -> context.getString(R.string.mm_defence_item_title_undefence).equals(defence.getText().toString()), 5000);

		// Office's message comes in while the screen is open: the button shows Office, disarmed.
		detail.newIntent(new Intent(context, AlarmMsgDetailActivity.class).putExtra("id", officeMessage));
		TestSupport.idleUntil(() -> defence.isEnabled()
				&& context.getString(R.string.mm_defence_item_title_defence).equals(defence.getText().toString()), 5000);
	}

	private static int imageRes(View row) {
		ImageView image = row.findViewById(R.id.iv_main);
		// Returns 0 while the image has no drawable yet, so polling can start before loading ends.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void subscriptionSwitchRegistersThisPhoneWithTheDeviceWhosePushesArrive() throws Exception {
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.4", "admin"));
		HomeActivity home = TestSupport.startHome();
		View list = openAlarmList(home);
		list.findViewById(R.id.title_right_image).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		AlarmDeviceListActivity subscriptions = Robolectric.buildActivity(AlarmDeviceListActivity.class, next).setup().visible().get();
		ListView rows = (ListView) subscriptions.findViewById(R.id.device_listview);
		// Row 1 is the first device after the list's header, and the switch is its arrow image.
		ImageView toggle = (ImageView) rows.getChildAt(1).findViewById(R.id.device_arrow);
		assertEquals("Shop", ((TextView) rows.getChildAt(1).findViewById(R.id.device_item_desc)).getText().toString());
		assertEquals(R.drawable.news_body_switch_n, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The key the device should hold: the push registration id, a slash and the fixed key
		// string.
		String registration = JPushInterface.getRegistrationID(context) + "/arc-push-app-key";

		toggle.performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals(context.getString(R.string.mm_start_push_device_success), ShadowToast.getTextOfLatestToast());
		Map<?, ?> held = (Map<?, ?>) TestSupport.simDevice("10.0.9.4", "pushSubscriptions");
		// The device holds exactly one entry, mapping that key to the device's uid and name joined
		// by a slash.
		assertEquals("{" + registration + "=" + shop.getUid() + "/Shop}", held.toString());
		// The row's image is looked up again after each change, because the list may have rebuilt
		// its views.
		toggle = (ImageView) rows.getChildAt(1).findViewById(R.id.device_arrow);
		assertEquals(R.drawable.news_body_switch_h, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		// The device's alarm names it by the DevID it holds: stored, notified and listed.
		String devId = held.get(registration).toString().split("/")[0];
		push("{\"data\":{\"msg\":\"10.0.9.4::" + devId + "::0::VideoMotion::2026-12-15 10:00:00\"}}");
		assertEquals(1, stored().size());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		ListView messages = (ListView) list.findViewById(R.id.alarmmsg_listview);
		// Two children: the header and the new message.
		assertEquals(2, messages.getChildCount());
		assertRow(messages.getChildAt(1), "Motion detection", "Shop Zone 1", "2026-12-15 10:00:00", false);

		// Toasts are reset so that the wait below sees only the next one.
		ShadowToast.reset();
		toggle.performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals(context.getString(R.string.mm_stop_push_device_success), ShadowToast.getTextOfLatestToast());
		// Turning the switch off removes this phone's entry from the device.
		assertEquals("{}", TestSupport.simDevice("10.0.9.4", "pushSubscriptions").toString());
		toggle = (ImageView) rows.getChildAt(1).findViewById(R.id.device_arrow);
		assertEquals(R.drawable.news_body_switch_n, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		// The device now has another password: its error shows and the switch stays off.
		System.setProperty("netsdk.password", "changed");
		TestSupport.simDevices().clear();
		ShadowToast.reset();
		toggle.performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		// A failed login shows the password error toast and leaves the switch image off.
		assertEquals(context.getString(R.string.mm_login_psw_error), ShadowToast.getTextOfLatestToast());
		toggle = (ImageView) rows.getChildAt(1).findViewById(R.id.device_arrow);
		assertEquals(R.drawable.news_body_switch_n, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void messageParsingAndTypeRules() throws Exception {
		PushItem item = PushItem.parseAlarmMsg("{\"data\":{\"msg\":\"10.0.9.5::SN5::2::VideoBlind::2026-12-15 10:00:00\"}}");
		// A parsed item carries id 0 and read 0, and its other parts come out in the order they
		// had in msg.
		assertEquals("10.0.9.5|SN5|2|VideoBlind|0|0", item.getDeviceIp() + "|" + item.getUid() + "|" + item.getChannelId()
				+ "|" + item.getType() + "|" + item.getId() + "|" + item.getRead());
		// The time is kept in milliseconds: the seconds value times 1000.
		assertEquals(seconds("2026-12-15 10:00:00") * 1000, item.getTime());
		// Too few parts, no msg inside data, or broken JSON all give null rather than throwing.
		assertNull(PushItem.parseAlarmMsg("{\"msg\":\"10.0.9.5\"}"));
		assertNull(PushItem.parseAlarmMsg("{\"data\":{}}"));
		assertNull(PushItem.parseAlarmMsg("{"));

		AlarmTypeManager types = AlarmTypeManager.getInstance();
		assertEquals(R.string.VideoMotion, types.getTypeResource("VideoMotion"));
		assertEquals(R.string.NetAbort, types.getTypeResource("NetAbort"));
		// A type with no string of its own maps to the unknow_alarm label.
		assertEquals(R.string.unknow_alarm, types.getTypeResource("FaceDetect"));
		assertTrue(types.isInterestedEvent("Fire"));
		// The literal unknow_alarm type counts as of interest while FaceDetect does not, which is
		// why only FaceDetect is dropped below.
		assertTrue(types.isInterestedEvent("unknow_alarm"));
		assertFalse(types.isInterestedEvent("FaceDetect"));
		assertEquals(AlarmTypeManager.DISPLAY_TYPE_NAME_AND_CHANNEL, types.getDisplayTypeByType("VideoLoss"));
		assertEquals(AlarmTypeManager.DISPLAY_TYPE_NAME_AND_AREA, types.getDisplayTypeByType("AlarmLocal"));
		assertEquals(AlarmTypeManager.DISPLAY_TYPE_NAME, types.getDisplayTypeByType("Fire"));
		// Types with no display rule fall back to the name-only display.
		assertEquals(AlarmTypeManager.DISPLAY_TYPE_NAME, types.getDisplayTypeByType("FaceDetect"));

		// The app isn't running: the receiver opens the store itself and lets it go after; a type
		// of no interest is dropped, the literal unknown type is kept.
		Device shop = DeviceManager.instance().getDeviceByID(TestSupport.addDevice("Shop", "10.0.9.5", "admin"));
		DeviceDBHelper.instance().close(); // the app ends
		TestSupport.resetSingletons();
		push(shop, "FaceDetect", "2026-12-15 10:00:00");
		push(shop, "unknow_alarm", "2026-12-15 10:00:05");
		assertFalse(DeviceDBHelper.instance().isInit());
		assertEquals(1, stored().size());
		assertEquals("unknow_alarm", stored().get(0).getType());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Device：Shop  raised an alarm:" + context.getString(R.string.unknow_alarm),
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}
}
