package com.mm.arc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.Device;
import com.mm.arc.db.ChannelManager;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.device.login.ArcLoginModule;
import com.mm.arc.home.HomeActivity;
import com.mm.arc.home.SplashActivity;
import com.mm.arc.push.AlarmNotification;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helper: forgets the app's singletons between tests, and sets the database up as SplashActivity does. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Robolectric keeps static fields from one test to the next: the app's and the stand-ins' state goes here. */
	public static void resetSingletons() {
		// A task of the test before may still run on the background pool (a picture download
		// logging in again): it ends first, or it would leave its login in the next test's state.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits up to 30 s for no running thread and an empty queue, while the main looper keeps
		// running so tasks that post back to it can finish.
		idleUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 30000);
		// Each field is nulled before any new test code runs, so no object tied to the previous
		// test's application or database stays reachable through it.
		setStatic(DeviceDBHelper.class, "dbHelper", null);
		setStatic(DeviceManager.class, "deviceManager", null);
		setStatic(DataEntry.class, "g_DataEntry", null);
		setStatic(ArcLoginModule.class, "mModule", null);
		setStatic(AlarmNotification.class, "g_AlarmNotification", null);
		setStatic(BaseActivity.class, "mProgressDialog", null);
		// isFirst gets true, not null, which puts its flag back to its starting value.
		setStatic(SplashActivity.class, "isFirst", true);
		setStatic(LoginManager.class, "mInstance", null);
		setStatic(INameSolution.class, "mInstance", null);
		simDevices().clear();
	}

	/** The device stand-ins, by address (package-private state of com.company.NetSDK.SimDevice). */
	public static Map<?, ?> simDevices() {
		try {
			Field f = Class.forName("com.company.NetSDK.SimDevice").getDeclaredField("devices");
			f.setAccessible(true);
			return (Map<?, ?>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of the device stand-in at that address (armed, scene, soundAlarms, pushSubscriptions...). */
	public static Object simDevice(String ip, String field) {
		try {
			Object device = simDevices().get(ip);
			Field f = device.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(device);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Resets first, then calls init, open, initDataBase and close in that order, which leaves the
	 * phone database created and closed.
	 */
	public static Context setUpDatabase() {
		resetSingletons();
		Context context = RuntimeEnvironment.getApplication();
		DeviceDBHelper.instance().init(context);
		DeviceDBHelper.instance().open();
		DeviceDBHelper.instance().initDataBase(context, DeviceDBHelper.DB_TYPE.PHONE);
		DeviceDBHelper.instance().close();
		return context;
	}

	/** Stores a device as the add screen does: its row (with its own random uid) and one channel row. Returns its id. */
	public static int addDevice(String name, String ip, String password) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ip);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord(password);
		device.setChannelCount(1);
		// A random uid keeps two devices added in one test apart, since pushed alarms name their
		// device by uid.
		device.setUid(UUID.randomUUID().toString());
		device.setDeviceType(Device.DEV_TYPE_IP);
		device.setPlaybackType(1);
		DeviceManager.instance().addDevice(device);
		// The new id is read from the table's sequence straight after the insert, so no other
		// device row may be written between these two calls.
		int id = DeviceDBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, 1, "Channel");
		return id;
	}

	/** Launches the app as the phone does and returns the HomeActivity that SplashActivity opens. */
	public static HomeActivity startHome() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// A one-slot array lets the lambda keep the intent it polled; the wait is capped at 5 s.
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
		return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().visible().get();
	}

	/** Runs the main looper, letting background threads work, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked after each looper run and before the deadline test, so a
		// condition that holds at the last moment still passes; the 20 ms sleeps give other
		// threads time to work.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
