/*
 * Holds one recorded span's start and end; DateSeekBar reads these fields directly when drawing.
 */
package com.mm.arc.widget;

/**
 * A recorded span on the DateSeekBar, in seconds from the bar's start date.
 */
public class ClipRect {
	long start;
	long end;

	public ClipRect(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
