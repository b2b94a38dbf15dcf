/*
 * Draws a time scale around the current progress and turns horizontal drags into progress changes.
 * Callers set the start date, recorded spans, progress, scale and window index. onDraw maps
 * seconds to pixels through pxPerSecond, with the thumb fixed at the centre. onTouchEvent moves
 * mProgress by the dragged distance converted to seconds and tells the listener when a drag
 * starts, on every move and on release.
 */
package com.mm.arc.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mm.arc.R;

/**
 * The playback time bar. The thumb stays in the middle and the time line moves under it: the
 * progress is the time under the thumb, in seconds from the start date. At scale 1 the bar shows
 * two days, and scale s shows 2 days / s, matching the scale the playback managers compute.
 * Dragging (when touch is allowed) moves the time line and, on release, reports the time under the
 * thumb in seconds since the epoch together with the window index.
 */
public class DateSeekBar extends View {

	public interface OnDateSeekBarChangeListener {
		void onProgressChanged(DateSeekBar seekBar, float progress, float lastProgress);

		/** difference is the first move in seconds that started the drag. */
		void onStartTrackingTouch(DateSeekBar seekBar, float progress, float difference);

		void onStopTrackingTouch(DateSeekBar seekBar, long checkedTime, int winIndex);

		void onStopZoom(DateSeekBar seekBar, float oldScale);
	}

	/**
	 * Two days in seconds, 172800, is the span shown across the full width at scale 1.
	 */
	private static final int SPAN = 3600 * 24 * 2;
	/** Tick steps in seconds; the first one at least 60dp wide is drawn. */
	private static final int[] STEPS = { 60, 300, 600, 1800, 3600, 7200, 10800, 21600, 43200 };

	private Date mStartDate;
	private List<ClipRect> mClipRects;
	private float mProgress = 0f;
	/**
	 * Zoom factor; pixels per second grow in proportion to it.
	 */
	private float mScale = 1f;
	private int mWinIndex = 0;
	/**
	 * When false, onTouchEvent declines every event, so drags have no effect.
	 */
	private boolean mCanTouch = true;
	private OnDateSeekBarChangeListener mListener;

	private int mBackgroundColor, mFillColor, mFillBgColor, mScaleTextColor, mThumbColor, mDateTextColor;
	private float mFillHeight, mScaleTextSize, mDateTextSize, mDensity;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat mScaleFormat = new SimpleDateFormat("HH:mm");

	/**
	 * X of the last point counted into progress. It moves only when progress is updated, so motion
	 * inside the touch slop adds up.
	 */
	private float mLastX;
	/**
	 * True once the finger has moved past the touch slop since the last down; only then are moves
	 * and the release reported.
	 */
	private boolean mTracking;
	private int mTouchSlop;

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		// Each attribute falls back to the given default when the layout does not set it; size
		// defaults are in dp, scaled by mDensity.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeBar);
		mBackgroundColor = a.getColor(R.styleable.TimeBar_background_color, Color.rgb(0x30, 0x30, 0x30));
		mFillColor = a.getColor(R.styleable.TimeBar_fill_color, Color.rgb(0x3c, 0x9c, 0xe8));
		mFillBgColor = a.getColor(R.styleable.TimeBar_fill_bg_color, Color.rgb(0x55, 0x55, 0x55));
		mScaleTextColor = a.getColor(R.styleable.TimeBar_scale_text_color, Color.LTGRAY);
		mThumbColor = a.getColor(R.styleable.TimeBar_thumb_color, Color.rgb(0xf0, 0x80, 0x20));
		mDateTextColor = a.getColor(R.styleable.TimeBar_date_text_color, Color.WHITE);
		mFillHeight = a.getDimension(R.styleable.TimeBar_fill_height, 12 * mDensity);
		mScaleTextSize = a.getDimension(R.styleable.TimeBar_scale_text_size, 10 * mDensity);
		mDateTextSize = a.getDimension(R.styleable.TimeBar_date_text_size, 12 * mDensity);
		// recycle hands the TypedArray back for reuse, so no attribute may be read after it.
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setStartDate(Date startDate) {
		mStartDate = startDate;
		invalidate();
	}

	/** A null list shows no recorded spans. */
	public void setClipRects(List<ClipRect> clipRects) {
		mClipRects = clipRects;
		invalidate();
	}

	/** progress is in seconds from the start date. */
	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	/** A scale of 0 or less shows the full two days. */
	public void setScale(float scale) {
		mScale = scale > 0 ? scale : 1f;
		invalidate();
	}

	public void setWinIndex(int winIndex) {
		mWinIndex = winIndex;
	}

	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/** Drops the recorded spans and moves the thumb back to the start date. */
	public void clear() {
		mClipRects = null;
		mProgress = 0f;
		invalidate();
	}

	private float pxPerSecond() {
		// Example: a width of 1080 at scale 1 gives 1080 / 172800 = 0.00625 px per second; at
		// scale 24 it gives 0.15.
		return getWidth() * mScale / SPAN;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height stacks the date text, the fill bar, the tick labels and 16dp of gaps;
		// resolveSize lets the parent's spec override it.
		int h = (int) (mDateTextSize + mFillHeight + mScaleTextSize + 16 * mDensity);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(mBackgroundColor);
		// Without a start date there is nothing to label, and a width of 0 would make pxPerSecond
		// 0 and left infinite.
		if (mStartDate == null || w == 0) {
			return;
		}
		long startMs = mStartDate.getTime();
		float pps = pxPerSecond();
		// left is the time, in seconds from the start date, at the view's left edge: half a width
		// before the progress under the centred thumb. Example: width 1080, scale 1 and progress
		// 43200 give 540 / 0.00625 = 86400 s, so left = -43200.
		float left = mProgress - w / 2f / pps;
		float fillTop = mDateTextSize + 4 * mDensity;
		float fillBottom = fillTop + mFillHeight;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mDateTextColor);
		mPaint.setTextSize(mDateTextSize);
		// The heading shows the full date and time under the thumb.
		canvas.drawText(mDateFormat.format(new Date(startMs + (long) (mProgress * 1000))), w / 2f,
				mDateTextSize, mPaint);

		mPaint.setColor(mFillBgColor);
		canvas.drawRect(0, fillTop, w, fillBottom, mPaint);
		if (mClipRects != null) {
			mPaint.setColor(mFillColor);
			for (ClipRect clip : mClipRects) {
				// Each span is mapped to pixels relative to left and clipped to the view; a span
				// wholly outside gives x2 <= x1 and is skipped.
				float x1 = Math.max(0, (clip.start - left) * pps);
				float x2 = Math.min(w, (clip.end - left) * pps);
				if (x2 > x1) {
					canvas.drawRect(x1, fillTop, x2, fillBottom, mPaint);
				}
			}
		}

		// The widest step is the fallback when no step reaches 60dp.
		int step = STEPS[STEPS.length - 1];
		for (int s : STEPS) {
			// Example: at 0.15 px/s and density 3 the threshold is 180 px. Steps of 60, 300 and
			// 600 s give 9, 45 and 90 px, and 1800 s gives 270 px, so ticks fall 30 minutes apart.
			if (s * pps >= 60 * mDensity) {
				step = s;
				break;
			}
		}
		mPaint.setColor(mScaleTextColor);
		mPaint.setTextSize(mScaleTextSize);
		mPaint.setStrokeWidth(mDensity);
		float tickBottom = fillBottom + 4 * mDensity;
		// Ticks sit at whole multiples of step from the start date, from the first one at or after
		// left up to the right edge at left + w / pps. Negative multiples are drawn too when left
		// is before the start.
		for (long t = (long) Math.ceil(left / step) * step; t <= left + w / pps; t += step) {
			float x = (t - left) * pps;
			canvas.drawLine(x, fillBottom, x, tickBottom, mPaint);
			canvas.drawText(mScaleFormat.format(new Date(startMs + t * 1000)), x,
					tickBottom + mScaleTextSize, mPaint);
		}

		mPaint.setColor(mThumbColor);
		mPaint.setStrokeWidth(2 * mDensity);
		// The thumb is a fixed line at the centre, running from just above the fill bar to the
		// bottom.
		canvas.drawLine(w / 2f, fillTop - 2 * mDensity, w / 2f, h, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for the down event means the rest of that gesture does not reach this
		// view.
		if (!mCanTouch || getWidth() == 0) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mTracking = false;
			setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging right gives a negative difference, so earlier times slide under the thumb.
			// Example: 54 px to the right at 0.00625 px/s is -8640 s.
			float difference = (mLastX - x) / pxPerSecond();
			if (!mTracking) {
				// Movement below the touch slop returns before mLastX changes, so once the slop is
				// passed the first difference covers the whole distance since the down.
				if (Math.abs(x - mLastX) < mTouchSlop) {
					return true;
				}
				mTracking = true;
				if (mListener != null) {
					// The start is reported with the progress from before this first move is
					// added.
					mListener.onStartTrackingTouch(this, mProgress, difference);
				}
			}
			float lastProgress = mProgress;
			mProgress += difference;
			mLastX = x;
			invalidate();
			if (mListener != null) {
				mListener.onProgressChanged(this, mProgress, lastProgress);
			}
			return true;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is reported just like a release.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mTracking) {
				mTracking = false;
				if (mListener != null && mStartDate != null) {
					// The checked time is the start date in epoch seconds plus the progress, with
					// its fraction dropped.
					mListener.onStopTrackingTouch(this, mStartDate.getTime() / 1000 + (long) mProgress,
							mWinIndex);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
