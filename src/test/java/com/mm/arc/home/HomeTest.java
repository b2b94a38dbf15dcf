/*
 * Starts the app's screens under Robolectric and checks HomeActivity's title and views, the
 * dialogs that Home and SplashActivity show, and the intents they start. setUp only resets
 * singletons and sets up no database, because the first test checks that starting Home creates it.
 * The helpers send a back key or click a dialog button, then idle the main looper, where the
 * screens post the work these actions trigger.
 */
package com.mm.arc.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the app starts to Home, and Home moves between its lists and exits. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	private static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.title_center)).getText().toString();
	}

	private static void back(HomeActivity home) {
		// Only a key-down event is sent; the screen is expected to react to it without a matching
		// key-up.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartSetsUpTheDatabaseAndOpensTheDeviceList() {
		assertFalse(DeviceDBHelper.instance().isInit());
		HomeActivity home = TestSupport.startHome();

		assertTrue(DeviceDBHelper.instance().isInit());
		// Starting Home must create the database file devicechannel.db and leave it with no
		// devices, so the empty view shows.
		assertTrue(context.getDatabasePath("devicechannel.db").exists());
		assertEquals(0, DeviceManager.instance().getAllDevice().size());
		assertEquals("Devices", title(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.emptyview).getVisibility());
	}

	@Test
	public void withoutNetworkTheDialogShowsAndCancelGoesOnToHome() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network info for both mobile and Wi-Fi cleared, the app finds no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context, SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The dialog comes from work the splash screen posts, so the looper runs until a dialog
		// appears, giving up past the bound of 5000.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.mm_common_msg_no_network), shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Cancel goes on without a network, and the splash screen then starts Home.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals("Devices", title(home));
	}

	@Test
	public void leftButtonOpensAlarmsBackReturnsAndBackAgainExits() {
		HomeActivity home = TestSupport.startHome();

		home.findViewById(R.id.title_left_image).performClick();
		// The title changes once the alarm list shows, which may take several passes of the
		// looper.
		TestSupport.idleUntil(() -> title(home).equals("Alarm Messages"), 2000);

		back(home);
		assertEquals("Devices", title(home));

		// A back press on the device list, with no other list to return to, asks whether to exit.
		back(home);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.mm_exit_app), shadowOf(dialog).getMessage().toString());
		// Confirming starts SplashActivity with the action extra "exit" and
		// FLAG_ACTIVITY_CLEAR_TOP as its only flag; a splash screen built from that intent
		// finishes at once.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent exit = shadowOf(home).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), exit.getComponent().getClassName());
		assertEquals("exit", exit.getStringExtra("action"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, exit).setup().get();
		assertTrue(splash.isFinishing());
	}
}
