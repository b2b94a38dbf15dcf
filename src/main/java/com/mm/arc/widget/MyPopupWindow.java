/*
 * Thin PopupWindow subclass that passes the content view and size straight to the platform
 * constructor.
 */
package com.mm.arc.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup menu shown beside a device row.
 */
public class MyPopupWindow extends PopupWindow {

	public MyPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
