/*
 * Drives the device list in HomeActivity, and the DeviceDetailActivity screen it opens, through
 * taps on real views under Robolectric, then checks what DeviceManager, ChannelManager and
 * PushManager hold. Each test seeds devices and starts Home, then works through helpers. openAdd,
 * or rowMenu followed by openDetail, builds the detail screen and remembers its request intent in
 * opened. type, choose and ok fill in and confirm the screen, and close hands its result back so
 * the list reloads before rows() reads it. The main looper is idled after every tap, because the
 * screens post their follow-up work to it.
 */
package com.mm.arc.devicelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.datacenter.Channel;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.db.PushManager;
import com.mm.arc.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 to 6: add (and its checks), scan, edit and delete a device, from the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test from TestSupport.startHome before any helper that reads the list or starts
	 * a screen.
	 */
	private HomeActivity home;
	/**
	 * The request intent of the detail screen opened last; close needs it to route the result back
	 * to that same request.
	 */
	private IntentForResult opened;

	@Before
	public void setUp() {
		TestSupport.setUpDatabase();
	}

	/**
	 * Runs every task queued on the main looper; without this, asserts would see the state before
	 * the work posted by a click, dialog or result had run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device names the list shows, below its header row. */
	private List<String> rows() {
		// Lets any pending reload of the list run before it is laid out.
		idle();
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		// A ListView creates its child views only during layout, so the list is measured and laid
		// out at 480 by 800 pixels first. Only rows that fit in those 800 pixels become children,
		// so a test with more rows than that would see a shortened list.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<String> names = new ArrayList<String>();
		// Child 0 is the header row, so device rows start at 1.
		for (int i = 1; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_item_desc)).getText().toString());
		}
		return names;
	}

	/** Taps the list's right title button and opens the add screen it starts. */
	private DeviceDetailActivity openAdd() {
		home.findViewById(R.id.title_right_image).performClick();
		return openDetail();
	}

	/** Taps a device row, then an entry of its menu. */
	private void rowMenu(int row, int entry) {
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		// Called for its layout, so the row's child view exists to be clicked.
		rows();
		// Position row + 1 skips the header. For the first device, row 0, the click goes to child
		// 1 at position 1 with id 0.
		list.performItemClick(list.getChildAt(row + 1), row + 1, row);
		// The row tap is expected to open its menu as a PopupWindow; the latest one shown in the
		// application holds the entry to tap.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(entry).performClick();
		idle();
	}

	private DeviceDetailActivity openDetail() {
		// Takes the activity the list started for a result and keeps it in opened for close; if
		// the tap started nothing, this is null and the next line throws.
		opened = shadowOf(home).getNextStartedActivityForResult();
		// setup() takes the screen through create, start and resume, and visible() then makes its
		// window visible, as it would be when opened from the list.
		return Robolectric.buildActivity(DeviceDetailActivity.class, opened.intent).setup().visible().get();
	}

	/** Hands the closed screen's result back to the list, as the system does. */
	private void close(Activity detail) {
		// The confirm tap must have finished the screen; checking here stops the test at the step
		// that failed, instead of passing on a result that was never set.
		assertTrue(detail.isFinishing());
		// Robolectric matches opened.intent to the request code the list used, so the list's
		// result handling sees the detail screen's result code and data.
		shadowOf(home).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idle();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void type(Activity a, int id, String text) {
		field(a, id).setText(text);
	}

	private static void ok(Activity a) {
		a.findViewById(R.id.title_right_image).performClick();
		idle();
	}

	/** Taps a row of the screen and picks an entry of the dialog it opens. */
	private static void choose(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// The item is the 0-based index in the latest AlertDialog's list, which is the dialog the
		// row tap has just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addDevicesByAddressAndBySerialNumber() {
		home = TestSupport.startHome();
		DeviceDetailActivity add = openAdd();
		assertEquals("Add Device", text(add, R.id.title_center));
		// Item 1 of the register mode dialog is the address mode, which shows the port row and
		// hides the serial number row.
		choose(add, R.id.register_mode_row, 1);
		assertEquals("IP/domain", text(add, R.id.register_mode_text));
		assertEquals(View.VISIBLE, add.findViewById(R.id.port_row).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.sn_row).getVisibility());
		type(add, R.id.device_edit_name, "Shop");
		type(add, R.id.device_edit_address, "shop.example.org");
		type(add, R.id.device_edit_port, "37778");
		type(add, R.id.device_edit_user_name, "guard");
		type(add, R.id.device_edit_password, "secret");
		// Item 0 reads "Main stream" in both dialogs, yet the asserts below require different
		// stored codes: preview type 0 and playback type 1.
		choose(add, R.id.live_preview_row, 0);
		choose(add, R.id.playback_row, 0);
		assertEquals("Main stream", text(add, R.id.live_preview_text));
		assertEquals("Main stream", text(add, R.id.play_back_text));
		ok(add);
		close(add);

		assertEquals(Arrays.asList("Shop"), rows());
		Device shop = DeviceManager.instance().getAllDevice().get(0);
		// The address is stored in upper case, so "shop.example.org" becomes "SHOP.EXAMPLE.ORG";
		// the address mode gives device type 1.
		assertEquals("SHOP.EXAMPLE.ORG:37778 guard/secret type 1", shop.getIp() + ":" + shop.getPort() + " "
				+ shop.getUserName() + "/" + shop.getPassWord() + " type " + shop.getDeviceType());
		assertEquals(0, shop.getPreviewType());
		assertEquals(1, shop.getPlaybackType());
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(shop.getId());
		// Adding alone gives the device one channel, named Channel 01, before any login.
		assertEquals(1, channels.size());
		assertEquals("Channel 01", channels.get(0).getName());

		add = openAdd();
		// Item 0 is the serial number mode, which hides the port row.
		choose(add, R.id.register_mode_row, 0);
		assertEquals(View.GONE, add.findViewById(R.id.port_row).getVisibility());
		type(add, R.id.device_edit_name, "Home");
		type(add, R.id.device_edit_sn, "4a00123pag");
		ok(add);
		close(add);

		// Rows are expected in the order the devices were added.
		assertEquals(Arrays.asList("Shop", "Home"), rows());
		Device p2p = DeviceManager.instance().getAllDevice().get(1);
		// The serial number is upper-cased and stored as the ip. With no user or password typed,
		// the device is saved as admin/admin with type 0.
		assertEquals("4A00123PAG admin/admin type 0", p2p.getIp() + " " + p2p.getUserName() + "/"
				+ p2p.getPassWord() + " type " + p2p.getDeviceType());
	}

	@Test
	public void addScreenChecksShowTheirErrorOnTheField() {
		// A stored device, giving the duplicate checks a name and an address to catch.
		TestSupport.addDevice("Shop", "10.0.0.5", "admin");
		home = TestSupport.startHome();
		DeviceDetailActivity add = openAdd();
		choose(add, R.id.register_mode_row, 1);

		// With nothing typed, the error lands on the name field.
		ok(add);
		assertEquals("Enter a device name", field(add, R.id.device_edit_name).getError().toString());

		// Each later step removes the cause of the error just read, so the next ok() reports an
		// error on another field.
		type(add, R.id.device_edit_name, "Shop");
		ok(add);
		assertEquals("This name or address is already in use", field(add, R.id.device_edit_name).getError().toString());

		type(add, R.id.device_edit_name, "Office");
		type(add, R.id.device_edit_port, "70000");
		ok(add);
		assertEquals("The port must be between 1 and 65535", field(add, R.id.device_edit_port).getError().toString());

		type(add, R.id.device_edit_port, "37777");
		type(add, R.id.device_edit_address, "10.0.0.5");
		ok(add);
		assertEquals("This name or address is already in use", field(add, R.id.device_edit_address).getError().toString());

		type(add, R.id.device_edit_address, "10.0.0.6");
		type(add, R.id.device_edit_password, "密码密码密码密码密码密"); // 11 characters, 33 bytes
		ok(add);
		assertEquals("The password must be at most 32 bytes long", field(add, R.id.device_edit_password).getError().toString());

		// No failed check closes the screen or stores a device, so only the seeded device exists.
		assertFalse(add.isFinishing());
		assertEquals(1, DeviceManager.instance().getAllDevice().size());
	}

	@Test
	public void scanningAQrCodeFillsTheSerialNumber() throws Exception {
		home = TestSupport.startHome();
		DeviceDetailActivity add = openAdd();
		// mCamera is read by reflection to tell whether the scanner has opened the camera; it
		// stays null until the permission is granted.
		Field f = CaptureActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);

		// The scanner asks for the camera first; a refusal ends the scan with no result.
		add.findViewById(R.id.pic_scan).performClick();
		IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// Creating the scanner is expected to ask for the camera permission at once, before the
		// camera field is set.
		PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, asked.requestedPermissions);
		assertNull(f.get(capture));
		// The refusal comes back under the same request code. The scanner must then finish as
		// cancelled with no data, leaving the add screen unchanged.
		capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertNull(shadowOf(capture).getResultIntent());

		// Allowed in the dialog, the camera opens as the scanner resumes after it.
		add.findViewById(R.id.pic_scan).performClick();
		scan = shadowOf(add).getNextStartedActivityForResult();
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
		capture = controller.get();
		asked = shadowOf(capture).getLastRequestedPermission();
		// Granting the permission in the shadow application makes later permission checks pass, as
		// they would after a real grant.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The permission dialog covers the scanner, so the scanner is paused before the result
		// arrives and resumed after it, in the order the system uses.
		controller.pause();
		capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		controller.resume();
		Camera camera = (Camera) f.get(capture);
		// Frames are built at the camera's own preview size, which the scanner decodes against.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size Y plane plus half as many bytes again of interleaved colour, so
		// width × height × 3/2 bytes (a 640×480 preview needs 460800). This first frame holds no
		// code and must not end the scan.
		shadowOf(camera).invokePreviewCallback(nv21(new byte[size.width * size.height * 3 / 2], size.width, size.height, null));
		assertFalse(capture.isFinishing());
		// The QR code is made as a square as tall as the preview, so it spans every row and is
		// centred across the width.
		shadowOf(camera).invokePreviewCallback(nv21(new byte[size.width * size.height * 3 / 2], size.width, size.height,
				new QRCodeWriter().encode("4A00123PAG", BarcodeFormat.QR_CODE, size.height, size.height)));
		assertTrue(capture.isFinishing());

		// Handing the scanner's result back fills in the serial number, hides the scan button and
		// switches the mode to the serial number one.
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("4A00123PAG", text(add, R.id.device_edit_sn));
		assertEquals(View.GONE, add.findViewById(R.id.pic_scan).getVisibility());
		assertEquals("P2P serial number", text(add, R.id.register_mode_text));
	}

	/** A camera preview frame (NV21): a grey picture, with the code in its middle when there is one. */
	private static byte[] nv21(byte[] frame, int width, int height, BitMatrix code) {
		// The value 128 gives a mid-grey Y plane and neutral colour bytes, so only the code's
		// pixels stand out.
		Arrays.fill(frame, (byte) 128);
		if (code != null) {
			// Centres the code across the width; with a 640-wide frame and a 480-wide code, left
			// is 80.
			int left = (width - code.getWidth()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// Only the Y plane, the first width × height bytes, is written: 0 (dark) for a
					// set module and 255 (white) otherwise, with row y starting at byte y × width.
					frame[y * width + left + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	@Test
	public void editFromTheRowMenu() {
		// A seeded device; the edit screen is expected to show port 37777 for it.
		TestSupport.addDevice("Shop", "10.0.0.5", "admin");
		home = TestSupport.startHome();
		// The edit entry of row 0's menu starts the detail screen from the list, and openDetail
		// then builds it.
		rowMenu(0, R.id.devicemanager_edit);
		DeviceDetailActivity edit = openDetail();
		assertEquals("Shop", field(edit, R.id.device_edit_name).getText().toString());
		assertEquals("10.0.0.5", field(edit, R.id.device_edit_address).getText().toString());
		assertEquals("37777", field(edit, R.id.device_edit_port).getText().toString());
		assertEquals("admin", field(edit, R.id.device_edit_user_name).getText().toString());
		assertEquals("admin", field(edit, R.id.device_edit_password).getText().toString());
		// A device with an address opens in the address mode.
		assertEquals("IP/domain", text(edit, R.id.register_mode_text));

		type(edit, R.id.device_edit_name, "Shop front");
		type(edit, R.id.device_edit_address, "yard.cams.example");
		type(edit, R.id.device_edit_port, "37778");
		ok(edit);
		close(edit);

		assertEquals(Arrays.asList("Shop front"), rows());
		Device shop = DeviceManager.instance().getAllDevice().get(0);
		assertEquals("Shop front YARD.CAMS.EXAMPLE:37778", shop.getDeviceName() + " " + shop.getIp() + ":" + shop.getPort());

		// Stored as adding stores it, the edited address is found by the add screen's check.
		DeviceDetailActivity add = openAdd();
		choose(add, R.id.register_mode_row, 1);
		type(add, R.id.device_edit_name, "Office");
		type(add, R.id.device_edit_address, "yard.cams.example");
		type(add, R.id.device_edit_port, "37778");
		ok(add);
		assertEquals("This name or address is already in use", field(add, R.id.device_edit_address).getError().toString());
		// The duplicate address blocks the add, so only the edited device exists.
		assertEquals(1, DeviceManager.instance().getAllDevice().size());
	}

	@Test
	public void deleteFromTheRowMenu() throws Exception {
		int shop = TestSupport.addDevice("Shop", "10.0.0.5", "admin");
		int office = TestSupport.addDevice("Office", "10.0.0.6", "admin");
		// Marks Office as subscribed; the second delete checks that deleting a subscribed device
		// is refused.
		DeviceManager.instance().updateSubscribeById(office, 1);
		String officeUid = DeviceManager.instance().getDeviceByID(office).getUid();
		// One push item per device, told apart by uid, so the test can show that a delete removes
		// only the deleted device's items.
		PushManager.instance().insertPushItem(new PushItem(0, "10.0.0.5", DeviceManager.instance().getDeviceByID(shop).getUid(), "VideoMotion", 0, 1000L, 0));
		PushManager.instance().insertPushItem(new PushItem(0, "10.0.0.6", officeUid, "VideoMotion", 0, 2000L, 0));
		// A picture file inside Shop's picture folder; the delete must remove the folder along
		// with it.
		File pictures = new File(DeviceManager.instance().getDeviceByID(shop).getDevicePictruePath(context));
		pictures.mkdirs();
		new File(pictures, "1.jpg").createNewFile();
		home = TestSupport.startHome();
		assertEquals(Arrays.asList("Shop", "Office"), rows());

		rowMenu(0, R.id.devicemanager_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this device?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the confirmation, the Shop row, its push item and its picture folder are gone,
		// while Office's push item stays.
		assertEquals(Arrays.asList("Office"), rows());
		assertEquals(1, PushManager.instance().getAllPushItems().size());
		assertEquals(officeUid, PushManager.instance().getAllPushItems().get(0).getUid());
		assertFalse(pictures.exists());

		// Office is now row 0. Because it is subscribed, its delete shows the toast and leaves the
		// row in place.
		rowMenu(0, R.id.devicemanager_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(context.getString(R.string.mm_cancel_subscribe_delete_device), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Office"), rows());
	}
}
