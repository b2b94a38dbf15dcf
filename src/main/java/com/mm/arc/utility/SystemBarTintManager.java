/*
 * Sets up one status bar tint strip per activity. The constructor measures the status bar through
 * SystemBarConfig, sizes a plain view to that height and adds it, hidden, to the decor view. The
 * setters then show, hide or colour that same view.
 */
package com.mm.arc.utility;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the strip under a translucent status bar: a view as tall as the status bar laid over the
 * top of the window's decor view. Hidden until enabled.
 */
public class SystemBarTintManager {

	private SystemBarConfig mConfig;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		mConfig = new SystemBarConfig(activity.getResources());
		mStatusBarTintView = new View(activity);
		// FrameLayout params with gravity TOP pin the strip to the top edge of the decor view,
		// across the full window width.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	public static class SystemBarConfig {
		private int mStatusBarHeight;

		/**
		 * The height is the system's status_bar_height dimension, 0 where it has none.
		 */
		SystemBarConfig(Resources res) {
			// getIdentifier returns 0 when the platform has no such resource, which gives a height
			// of 0 and so an invisible strip.
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return mStatusBarHeight;
		}
	}
}
