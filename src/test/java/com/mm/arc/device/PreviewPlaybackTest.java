package com.mm.arc.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.device.preview.LivePreviewActivity;
import com.mm.arc.home.HomeActivity;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreviewPlaybackTest {
	private HomeActivity home;

	@Before
	public void setUp() {
		TestSupport.setUpDatabase();
	}

	@After
	public void tearDown() {
		System.clearProperty("netsdk.channels");
		System.clearProperty("netsdk.password");
	}

	/** Stores the device, opens the device list, taps its row and the menu item; the screen the app starts. */
	private Intent openFromMenu(String ip, String password, int menuItem) {
		TestSupport.addDevice("Shop", ip, password);
		home = TestSupport.startHome();
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		shadowOf(list).performItemClick(1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
		TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 5000);
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The device is restarted with another password; logins already made keep working. */
	private static void deviceChangesPassword(String password) throws Exception {
		System.setProperty("netsdk.password", password);
		Field f = Class.forName("com.company.NetSDK.SimDevice").getDeclaredField("devices");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static boolean playing(PlayWindow window, int from, int to) {
		for (int i = from; i < to; i++) {
			if (!"playing".equals(window.getWindow(i).getStateText())) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void livePreviewPlaysEveryChannel() throws Exception {
		System.setProperty("netsdk.channels", "5");
		Intent intent = openFromMenu("10.8.1.1", "admin", R.id.devicemanager_live_preview);
		assertEquals(LivePreviewActivity.class.getName(), intent.getComponent().getClassName());
		LivePreviewActivity preview = Robolectric.buildActivity(LivePreviewActivity.class, intent).setup().visible().get();
		PlayWindow window = (PlayWindow) preview.findViewById(R.id.playwindow);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Four windows to a page: channels 1 to 4 play on the first, the page tips show a second.
		TestSupport.idleUntil(() -> playing(window, 0, 4), 5000);
		for (int i = 0; i < 4; i++) {
			assertEquals("Shop-Channel 0" + (i + 1), window.getWindow(i).getToolbarText());
		}
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_pageTips).getVisibility());
		fling(window, 600, 50);
		TestSupport.idleUntil(() -> playing(window, 4, 5), 5000);
		assertEquals(1, window.getCurrentPage());
		assertEquals("Shop-Channel 05", window.getWindow(4).getToolbarText());

		// Back on the first page the device, restarted meanwhile, refuses the password.
		deviceChangesPassword("other");
		fling(window, 50, 600);
		CellWindow first = window.getWindow(0);
		TestSupport.idleUntil(() -> "refresh".equals(first.getStateText()), 5000);
		assertEquals(text(R.string.mm_login_psw_error) + " - Shop-Channel 01", first.getToolbarText());

		// Once it takes the password again, refresh plays the window again.
		deviceChangesPassword("admin");
		first.getChildAt(2).performClick();
		TestSupport.idleUntil(() -> playing(window, 0, 1), 5000);
		assertEquals("Shop-Channel 01", first.getToolbarText());
	}
}
