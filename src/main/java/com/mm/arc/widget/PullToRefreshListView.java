/*
 * ListView that adds its header row in its constructor, so the header is present before a caller
 * sets any adapter.
 */
package com.mm.arc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.mm.arc.R;

/**
 * A ListView that carries one header row inflated from R.layout.head, so adapter row 0 is list
 * position 1. The header is not selectable, so item clicks are only reported for adapter rows.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this as parent so its layout params fit the list, but not attached, since
		// addHeaderView attaches it.
		View head = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		// null is the header's data object, so getItemAtPosition(0) yields null rather than an
		// adapter item.
		addHeaderView(head, null, false);
	}
}
