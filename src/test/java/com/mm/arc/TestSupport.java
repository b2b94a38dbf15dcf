package com.mm.arc;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.db.DeviceDBHelper;
import com.mm.arc.db.DeviceManager;

import java.lang.reflect.Field;

/** Test helper: forgets the app's singletons between tests, and sets the database up as SplashActivity does. */
public final class TestSupport {
	private TestSupport() {
	}

	public static void resetSingletons() {
		setStatic(DeviceDBHelper.class, "dbHelper");
		setStatic(DeviceManager.class, "deviceManager");
		setStatic(DataEntry.class, "g_DataEntry");
	}

	public static Context setUpDatabase() {
		resetSingletons();
		Context context = RuntimeEnvironment.getApplication();
		DeviceDBHelper.instance().init(context);
		DeviceDBHelper.instance().open();
		DeviceDBHelper.instance().initDataBase(context, DeviceDBHelper.DB_TYPE.PHONE);
		DeviceDBHelper.instance().close();
		return context;
	}

	private static void setStatic(Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
