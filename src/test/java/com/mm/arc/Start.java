/*
 * Drives the launch chain one activity at a time. SplashActivity is built from a launcher intent,
 * and the first loop waits for the first activity it starts. Each started intent is then built and
 * made visible, until one starts nothing. The last activity's decor view is walked by describe and
 * drawn into a bitmap in native graphics mode, so the saved PNG has real pixels.
 */
package com.mm.arc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.arc.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the phone does: the launcher intent into SplashActivity, then each activity it
 * starts, in turn. Prints what the home screen shows and writes it to target/home.png.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Intent next = null;
		// At most 100 rounds of 50 ms, about 5 s; if nothing starts in that time the while loop is
		// skipped and the splash screen itself is described and saved.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(current).getNextStartedActivity();
		}
		while (next != null) {
			System.out.println(current.getClass().getSimpleName() + " -> " + next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			current = Robolectric.buildActivity(cls, next).setup().visible().get();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(current).getNextStartedActivity();
		}
		View root = current.getWindow().getDecorView();
		describe(root, "");
		// The decor view has a size only after the visible layout pass; a width or height of 0
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	private static void describe(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Button is a TextView too, so labelled buttons print as text; a view that matches one
		// branch is not tested against the later ones.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + "list: " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()) + " rows");
		} else if (view.getId() == R.id.emptyview) {
			System.out.println(indent + "empty view shown");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
