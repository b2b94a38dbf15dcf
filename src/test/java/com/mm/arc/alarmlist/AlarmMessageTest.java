package com.mm.arc.alarmlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mm.arc.R;
import com.mm.arc.TestSupport;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.home.HomeActivity;
import com.mm.arc.home.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmMessageTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.setUpDatabase();
	}

	/** The push service hands a message to the app as its broadcast. */
	private void push(String ip, String type, String time) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"data\":{\"msg\":\"" + ip + "::" + ip + "::0::" + type + "::" + time + "\"}}");
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<PushItem> stored() {
		return DataEntry.instance().getPushIntgerface().getAllPushItems();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void receivedAlarmIsStoredNotifiedAndOpensItsDetail() {
		TestSupport.addDevice("Shop", "10.0.9.1", "admin");
		HomeActivity home = TestSupport.startHome();
		View news = home.findViewById(R.id.title_left_image);
		assertEquals(R.drawable.equipment_title_news_h, background(news));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		push("10.0.9.99", "VideoMotion", "2026-12-15 10:00:00");
		push("10.0.9.1", "NoSuchEvent", "2026-12-15 10:00:00");
		context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"msg\":\"10.0.9.1\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stored().size());
		assertEquals(0, shadowOf(nm).size());
		assertEquals(R.drawable.equipment_title_news_h, background(news));

		push("10.0.9.1", "VideoMotion", "2026-12-15 10:00:00");
		assertEquals(1, stored().size());
		PushItem item = stored().get(0);
		assertEquals("VideoMotion", item.getType());
		assertEquals(R.drawable.equipment_title_news_n, background(news));

		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("ARC", shadowOf(n).getContentTitle());
		assertEquals("Device：Shop  raised an alarm:Motion detection", shadowOf(n).getContentText());
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));

		// Tapping it: Splash, then Home on the alarm list, then the message's detail.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		Intent toHome = shadowOf(splash).getNextStartedActivity();
		HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		Intent toDetail = shadowOf(home2).getNextStartedActivity();
		assertEquals(AlarmMsgDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(item.getId(), toDetail.getIntExtra("id", -1));
	}
	@Test
	public void alarmListShowsMarksReadOpensAndDeletes() throws Exception {
		TestSupport.addDevice("Shop", "10.0.9.2", "admin");
		HomeActivity home = TestSupport.startHome();
		push("10.0.9.2", "VideoMotion", "2026-12-15 10:00:00");
		push("10.0.9.2", "AlarmLocal", "2026-12-15 11:30:00");
		home.findViewById(R.id.title_left_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View list = home.getFragment(1).getView();
		ListView rows = (ListView) list.findViewById(R.id.alarmmsg_listview);
		assertEquals(3, rows.getChildCount()); // the pull header and two messages, newest first
		assertRow(rows.getChildAt(1), "Local alarm", "Shop Zone 1", "2026-12-15 11:30:00", false);
		assertRow(rows.getChildAt(2), "Motion detection", "Shop Zone 1", "2026-12-15 10:00:00", false);

		rows.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(AlarmMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(stored().get(1).getId(), detail.getIntExtra("id", -1));
		assertEquals(1, stored().get(1).getRead());
		assertRow(rows.getChildAt(2), "Motion detection", "Shop Zone 1", "2026-12-15 10:00:00", true);

		home.getFragment(1).onStop(); // back from the detail
		PushItem first = stored().get(0);
		File pictures = new File(first.getPictruePath(context));
		assertTrue(new File(pictures, "a.jpg").createNewFile());
		assertTrue(rows.getChildAt(1).performLongClick());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.mm_alarm_msg_delete), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pictures.exists());
		assertEquals(1, stored().size());
		assertEquals("VideoMotion", stored().get(0).getType());
		assertEquals(2, rows.getChildCount());
	}

	private void assertRow(View row, String type, String device, String time, boolean read) {
		int colour = context.getColor(read ? R.color.alarmmsg_read : R.color.alarmmsg_unread);
		TextView[] texts = { row.findViewById(R.id.title_first), row.findViewById(R.id.title_second), row.findViewById(R.id.msg_time) };
		assertEquals(type + "|" + device + "|" + time, texts[0].getText() + "|" + texts[1].getText() + "|" + texts[2].getText());
		for (TextView text : texts) {
			assertEquals(colour, text.getCurrentTextColor());
		}
		ImageView icon = row.findViewById(R.id.msg_type);
		assertEquals(read ? R.drawable.news_body_newmassage_h : R.drawable.news_body_newmassage_n, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
