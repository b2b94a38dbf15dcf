/*
 * Tests that drive the app from the home screen's device list into live preview and playback, with
 * the device side simulated through TestSupport and steered by system properties that tearDown
 * clears. A test stores a device, taps its row and a menu item, then waits until the login has
 * either started a screen or shown a toast. It then builds the real activity from the started
 * Intent. Helpers send synthetic touches to the play window and the time bar, and read
 * DateSeekBar's private fields by reflection. The last test calls PlaybackManager.getSeekTime and
 * PlaybackActivity.getTimeSlices directly on hand-made records.
 */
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
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.device.playback.PlaybackActivity;
import com.mm.arc.device.playback.PlaybackManager;
import com.mm.arc.device.playback.PlaybackWinCell;
import com.mm.arc.device.preview.LivePreviewActivity;
import com.mm.arc.devicelist.ChannelListActivity;
import com.mm.arc.devicelist.DateActivity;
import com.mm.arc.utility.TimeUtils;
import com.mm.arc.home.HomeActivity;
import com.mm.arc.widget.DateSeekBar;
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
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewPlaybackTest {
	/**
	 * Set by openFromMenu; tapMenu reads started activities from it, so tapMenu works only after
	 * openFromMenu has run in the same test.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		TestSupport.setUpDatabase();
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so clearing them keeps one test's channel
		// count or password from reaching the next test.
		System.clearProperty("netsdk.channels");
		System.clearProperty("netsdk.password");
	}

	/** Stores the device, opens the device list, taps its row and the menu item; the screen the app starts. */
	private Intent openFromMenu(String ip, String password, int menuItem) {
		TestSupport.addDevice("Shop", ip, password);
		home = TestSupport.startHome();
		ListView list = (ListView) home.findViewById(R.id.device_listview);
		// The click opens the row's popup menu, which tapMenu then finds as the application's
		// latest popup window.
		shadowOf(list).performItemClick(1);
		return tapMenu(menuItem);
	}

	/** Taps an item of the row's menu and waits for the login's outcome: a started screen or a toast. */
	private Intent tapMenu(int menuItem) {
		// Without the reset, a toast left over from an earlier login would end the wait at once;
		// wrongPasswordOpensNothing taps twice and relies on this.
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
		// peek leaves the Intent queued for getNextStartedActivity to take; when the login ends in
		// a toast nothing is queued and null is returned.
		TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 5000);
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The device is restarted with another password; logins already made keep working. */
	private static void deviceChangesPassword(String password) throws Exception {
		System.setProperty("netsdk.password", password);
		// Emptying the map makes the next login meet the simulation afresh, so it is checked
		// against the new property.
		TestSupport.simDevices().clear();
	}

	private static void fling(View view, float fromX, float toX) {
		// All three events share one down time, and the move at the midpoint gives the gesture a
		// direction: 600 to 50 turns to the next page, 50 to 600 turns back.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * True when every window in [from, to) reads "playing"; an empty range is true.
	 */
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
		// Five channels at four windows a page leave channel 5 alone on the second page.
		System.setProperty("netsdk.channels", "5");
		Intent intent = openFromMenu("10.8.1.1", "admin", R.id.devicemanager_live_preview);
		assertEquals(LivePreviewActivity.class.getName(), intent.getComponent().getClassName());
		LivePreviewActivity preview = Robolectric.buildActivity(LivePreviewActivity.class, intent).setup().visible().get();
		PlayWindow window = (PlayWindow) preview.findViewById(R.id.playwindow);
		// Lets the preview's posted startup work run for half a second before waiting on the
		// windows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Four windows to a page: channels 1 to 4 play on the first, the page tips show a second.
		TestSupport.idleUntil(() -> playing(window, 0, 4), 5000);
		for (int i = 0; i < 4; i++) {
			// The title is the device name, "-Channel " and a two-digit number; prefixing "0" only
			// matches channels 1 to 9.
			assertEquals("Shop-Channel 0" + (i + 1), window.getWindow(i).getToolbarText());
		}
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_pageTips).getVisibility());
		fling(window, 600, 50);
		TestSupport.idleUntil(() -> playing(window, 4, 5), 5000);
		assertEquals(1, window.getCurrentPage());
		assertEquals("Shop-Channel 05", window.getWindow(4).getToolbarText());

		// Back on the first page the device, restarted meanwhile, refuses the password.
		deviceChangesPassword("other");
		// Turning back to the first page plays its windows again, which logs in anew and now
		// fails, so the window ends in "refresh" with the error before its title.
		fling(window, 50, 600);
		CellWindow first = window.getWindow(0);
		TestSupport.idleUntil(() -> "refresh".equals(first.getStateText()), 5000);
		assertEquals(text(R.string.mm_login_psw_error) + " - Shop-Channel 01", first.getToolbarText());

		// Once it takes the password again, refresh plays the window again.
		deviceChangesPassword("admin");
		// Child 2 of a cell is its action button: here it retries a window in "refresh", and in
		// openChannel it opens an empty window.
		first.getChildAt(2).performClick();
		TestSupport.idleUntil(() -> playing(window, 0, 1), 5000);
		assertEquals("Shop-Channel 01", first.getToolbarText());
	}

	/** A private field's value: what the time bar draws is kept in its fields only. */
	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the runtime class's own fields, so the field must be
		// declared by DateSeekBar itself and not inherited.
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	/** The clips the time bar draws, as "start-end" seconds from its start date. */
	private static String clips(DateSeekBar bar) throws Exception {
		// Returns null when mClipRects is null, which the close-all step of
		// playbackPlaysTheChosenRecords asserts.
		return clips((List<?>) field(bar, "mClipRects"));
	}

	private static String clips(List<?> clips) throws Exception {
		if (clips == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Object clip : clips) {
			// A comma goes only between entries, so clips 36000 to 39600 and 39600 to 43200 read
			// "36000-39600,39600-43200".
			text.append(text.length() == 0 ? "" : ",").append(field(clip, "start")).append('-').append(field(clip, "end"));
		}
		return text.toString();
	}

	private static float progress(DateSeekBar bar) throws Exception {
		// Seconds from the bar's start date; the playback test reads 36000 at 10 o'clock, so the
		// start date is that day's midnight.
		return (Float) field(bar, "mProgress");
	}

	/** Drags the time bar's line by dx pixels (to the right moves it back in time), still held. */
	private static void drag(DateSeekBar bar, float dx) {
		long t = SystemClock.uptimeMillis();
		// Starting at 0 for a rightward drag and at -dx for a leftward one keeps both ends within
		// 0 to |dx|, so a drag of the bar's full width stays on the bar.
		float x = dx > 0 ? 0 : -dx;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// No ACTION_UP is sent, so the bar stays held and the test can read its progress before
		// release.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
	}

	private static void release(DateSeekBar bar) {
		long t = SystemClock.uptimeMillis();
		// Ends the gesture that drag began; the tests see the bar's position change only after
		// this event.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 10, 0));
	}

	/** The toolbar images a window shows (the speed badge among them). */
	private static int badges(CellWindow cell) {
		// Child 1 of a cell holds the toolbar images; the playback test counts 1 while only the
		// speed badge shows and 0 after close all.
		ViewGroup images = (ViewGroup) cell.getChildAt(1);
		int shown = 0;
		for (int i = 0; i < images.getChildCount(); i++) {
			shown += images.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	/** Taps a span row, picks the day, then the hour in DateActivity, and hands its answer back. */
	private static void pickTime(ChannelListActivity list, int row, Calendar day, int hour) {
		list.findViewById(row).performClick();
		// Taking the request removes it, so each pickTime call handles only the request its own
		// tap started.
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		DateActivity date = Robolectric.buildActivity(DateActivity.class, request).setup().visible().get();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// The first OK confirms the day and shows the time picker; the second confirms the hour
		// and finishes DateActivity with its result.
		date.findViewById(R.id.date_ok).performClick();
		assertEquals(View.VISIBLE, date.findViewById(R.id.time_layout).getVisibility());
		TimePicker time = (TimePicker) date.findViewById(R.id.timePicker);
		time.setHour(hour);
		time.setMinute(0);
		date.findViewById(R.id.date_ok).performClick();
		assertTrue(date.isFinishing());
		// Activities built separately in Robolectric are not linked, so the result is handed back
		// by hand.
		shadowOf(list).receiveResult(request, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
	}

	/** Taps a window's open button, picks the span [from, to] o'clock of day and a channel row. */
	private static void openChannel(PlaybackActivity playback, int win, Calendar day, int from, int to, int row) {
		PlayWindow window = (PlayWindow) playback.findViewById(R.id.playwindow);
		// Only a window in the "open" state starts the channel list from its action button.
		assertEquals("open", window.getWindow(win).getStateText());
		window.getWindow(win).getChildAt(2).performClick();
		Intent request = shadowOf(playback).getNextStartedActivityForResult().intent;
		assertEquals(ChannelListActivity.class.getName(), request.getComponent().getClassName());
		ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, request).setup().visible().get();
		pickTime(list, R.id.start_date_picker, day, from);
		pickTime(list, R.id.end_date_picker, day, to);
		// The pattern's trailing space separates the date from the hour, so from = 10 expects
		// "yyyy-MM-dd 10:00:00"; hours are not zero-padded here, so spans use two-digit hours.
		String date = new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime());
		assertEquals(date + from + ":00:00", ((TextView) list.findViewById(R.id.start_date_picker)).getText().toString());
		assertEquals(date + to + ":00:00", ((TextView) list.findViewById(R.id.end_date_picker)).getText().toString());
		// Row 1 is channel 2, as the "Shop-Channel 02" title that follows shows; row 0 is channel
		// 1.
		shadowOf((ListView) list.findViewById(R.id.channel_listview)).performItemClick(row);
		assertTrue(list.isFinishing());
		shadowOf(playback).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	@Test
	public void playbackPlaysTheChosenRecords() throws Exception {
		Intent intent = openFromMenu("10.8.2.1", "admin", R.id.devicemanager_playback);
		assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
		PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().visible().get();
		PlayWindow window = (PlayWindow) playback.findViewById(R.id.playwindow);
		DateSeekBar bar = (DateSeekBar) playback.findViewById(R.id.playBackSeekBar);
		CellWindow cell = window.getWindow(0);

		// Two days ago, 10 to 12 o'clock on channel 2: the files of 10, 11 and 12 o'clock, an hour each.
		Calendar day = Calendar.getInstance();
		// A day in the past gives the simulation recorded files to return.
		day.add(Calendar.DAY_OF_MONTH, -2);
		openChannel(playback, 0, day, 10, 12, 1);
		TestSupport.idleUntil(() -> "playing".equals(cell.getStateText()), 5000);
		assertEquals("Shop-Channel 02", cell.getToolbarText());
		// The offsets count from midnight of the day at an hour a file: 10:00 is 36000, and the 12
		// o'clock file ends at 46800 even though the span stops at 12:00.
		assertEquals("36000-39600,39600-43200,43200-46800", clips(bar));
		assertEquals(36000f, progress(bar), 0);
		// The looper's clock moves 3 s and at normal speed the progress follows it, from 36000 to
		// 36003.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(36003f, progress(bar), 0);
		// The window's PlaybackWinCell, kept as a flag on window 0; its getCurPos is checked after
		// the seek below.
		PlaybackWinCell state = (PlaybackWinCell) window.getFlag(0, "winCell");

		// Pause holds the clock, play goes on.
		playback.findViewById(R.id.playBackPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(36003f, progress(bar), 0);
		playback.findViewById(R.id.playBackPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(36004f, progress(bar), 0);

		// Faster doubles the speed and shows its badge; slower twice halves it twice.
		playback.findViewById(R.id.playBackfast).performClick();
		// At double speed, 2 s add 4: from 36004 to 36008.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(36008f, progress(bar), 0);
		assertEquals(1, badges(cell));
		// The two taps go from 2 to 1 to 0.5.
		playback.findViewById(R.id.playBackslow).performClick();
		playback.findViewById(R.id.playBackslow).performClick();
		assertEquals(0.5f, window.getPlaySpeed(0), 0);

		// Dragged before the first record it plays from that record; past the last it snaps back.
		drag(bar, bar.getWidth());
		// Dragging right by the full width moves the line before 36000, so playback restarts at
		// the first record; 2 s at 0.5 speed then add 1, giving 36001.
		release(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(36001f, state.getCurPos(), 0);
		assertEquals(36001f, progress(bar), 0);
		drag(bar, -bar.getWidth());
		// While held, the bar shows the dragged time past the last end, 46800; on release it
		// returns to the playing position, which has not moved.
		assertTrue(progress(bar) > 46800);
		release(bar);
		assertEquals(36001f, progress(bar), 0);
		assertEquals("playing", cell.getStateText());

		// Another device's login drops, one that has a channel 2 too: this window plays on.
		int other = TestSupport.addDevice("Office", "10.8.2.2", "admin");
		// The other device gets two channels, so it too has a channel 2, and the disconnect tests
		// that only that device's windows are affected.
		ChannelManager.instance().deleteChannelsByDid(other);
		ChannelManager.instance().insertChannelsByDid(other, 2, "Channel");
		ArcLoginModule.instance().onDisConnect("10.8.2.2", 37777, String.valueOf(other));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("playing", cell.getStateText());

		// Close all: no window plays, the time bar is empty and the speed stays as it was.
		playback.findViewById(R.id.close_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Close all drops the camera, the clips and the badge, but the speed stays at 0.5.
		assertNull(window.getCamera(0));
		assertNull(clips(bar));
		assertEquals(0, badges(cell));
		assertEquals(0.5f, window.getPlaySpeed(0), 0);

		// The closed window opens the channel list again; a span with no records yet (tomorrow)
		// shows the device's message in it. PlaybackManager opens the list at most once a second
		// by the wall clock, which the looper's clock doesn't move: wait that second out for real.
		Thread.sleep(1000);
		// Two days back plus three days is tomorrow, which has no records yet.
		day.add(Calendar.DAY_OF_MONTH, 3);
		openChannel(playback, 0, day, 10, 12, 0);
		TestSupport.idleUntil(() -> "open".equals(cell.getStateText()), 5000);
		// With no records the window returns to "open" and shows the message as its title.
		assertEquals(text(R.string.mm_download_file_no_record), cell.getToolbarText());
		assertNull(window.getCamera(0));
	}

	@Test
	public void timeBarScaleFitsTheRecords() throws Exception {
		Intent intent = openFromMenu("10.8.4.1", "admin", R.id.devicemanager_playback);
		PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().visible().get();
		PlayWindow window = (PlayWindow) playback.findViewById(R.id.playwindow);
		DateSeekBar bar = (DateSeekBar) playback.findViewById(R.id.playBackSeekBar);

		// Yesterday 10 to 14 o'clock: five files of an hour, 18000 s; the bar's two days over that.
		Calendar day = Calendar.getInstance();
		// Yesterday is in the past, so the simulation holds the five hourly files.
		day.add(Calendar.DAY_OF_MONTH, -1);
		openChannel(playback, 0, day, 10, 14, 0);
		TestSupport.idleUntil(() -> "playing".equals(window.getWindow(0).getStateText()), 5000);
		// The bar spans two days, 172800 s, over the 18000 s of records: 172800 / 18000 = 9.6.
		assertEquals(9.6f, (Float) field(bar, "mScale"), 0.001f);
	}

	@Test
	public void wrongPasswordOpensNothing() {
		// Each menu item logs in on its own; both fail with a toast and start nothing, so both
		// return null.
		assertNull(openFromMenu("10.8.3.1", "wrong", R.id.devicemanager_live_preview));
		assertEquals(text(R.string.mm_login_psw_error), ShadowToast.getTextOfLatestToast());
		assertNull(tapMenu(R.id.devicemanager_playback));
		assertEquals(text(R.string.mm_login_psw_error), ShadowToast.getTextOfLatestToast());
	}

	/** A record of 1 May 2024 from h1:m1 to h2:m2, the end on the next day when day2 is 2. */
	private static NET_RECORDFILE_INFO record(int h1, int m1, int day2, int h2, int m2) {
		// The fields are left unset except the start and end times, which are all that getSeekTime
		// and getTimeSlices are given here.
		NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
		info.starttime = TimeUtils.toNetTime(2024, 5, 1, h1, m1, 0);
		info.endtime = TimeUtils.toNetTime(2024, 5, day2, h2, m2, 0);
		return info;
	}

	@Test
	public void seekSnapsIntoRecordsAndRecordsBecomeClips() throws Exception {
		PlaybackWinCell cell = new PlaybackWinCell();
		// Records 10:00 to 10:30 and 11:00 to 12:00 leave a gap from 10:30 to 11:00.
		cell.setRecordfiles(Arrays.asList(record(10, 0, 1, 10, 30), record(11, 0, 1, 12, 0)));
		// 10:00 in seconds; every expected seek time is an offset from it.
		long ten = TimeUtils.NetTimeToSecode(TimeUtils.toNetTime(2024, 5, 1, 10, 0, 0));
		PlaybackManager manager = new PlaybackManager();
		// Before the first record: its start; within one: that time; between two: the next start;
		// the last end still plays; past it, or with no records: -1, nothing to play.
		assertEquals(ten, manager.getSeekTime(ten - 600, cell));
		// 10:10 lies inside the first record, so it plays as asked; 10:30 at +1800 is that
		// record's end and still plays.
		assertEquals(ten + 600, manager.getSeekTime(ten + 600, cell));
		assertEquals(ten + 1800, manager.getSeekTime(ten + 1800, cell));
		// 10:45 falls in the gap and snaps forward to the second record's start, 11:00.
		assertEquals(ten + 3600, manager.getSeekTime(ten + 2700, cell));
		assertEquals(ten + 7200, manager.getSeekTime(ten + 7200, cell));
		// One second past the last end, 12:00, nothing is left to play.
		assertEquals(-1, manager.getSeekTime(ten + 7201, cell));
		assertEquals(-1, manager.getSeekTime(ten, new PlaybackWinCell()));
		assertEquals(-1, manager.getSeekTime(ten, null));

		// Records become clips in seconds from the time bar's start (the first record's day at 0:00),
		// one running past midnight beyond 86400; no records, no clips.
		Method slices = PlaybackActivity.class.getDeclaredMethod("getTimeSlices", List.class, Date.class);
		// getTimeSlices is private and reached by reflection.
		slices.setAccessible(true);
		// Built without setup, so no lifecycle method runs; the call below uses only its
		// arguments.
		PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class).get();
		// The second record starts at 23:30 and ends at 0:30 on the next day.
		cell.setRecordfiles(Arrays.asList(record(10, 0, 1, 10, 30), record(23, 30, 2, 0, 30)));
		// The start date is the first record's start, on 1 May.
		cell.setStartDate(TimeUtils.NetTimeToDataEX(cell.getRecordfiles().get(0).starttime));
		List<?> clips = (List<?>) slices.invoke(activity, cell.getRecordfiles(), cell.getStartDate());
		// 23:30 is 84600, and 0:30 on the next day is 86400 + 1800 = 88200.
		assertEquals("36000-37800,84600-88200", clips(clips));
		// A null list gives null, not an empty list.
		assertNull(slices.invoke(activity, null, cell.getStartDate()));
	}
}
