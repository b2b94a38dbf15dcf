package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for one cell of the player's window (see PlayWindow): a plain placeholder box, nothing
 * of a stream is drawn. It shows its toolbar text and toolbar images at the top and, in the middle,
 * the state word that the app set: open, waiting, refresh or replay (the first, third and fourth
 * are buttons), or playing. A tap on the cell selects it.
 */
public class CellWindow extends FrameLayout {
	private final PlayWindow mOwner;
	final int mIndex;
	private final TextView mToolbar;
	private final LinearLayout mImages;
	private final TextView mState;
	private boolean mOpen = true, mWait, mRefresh, mReplay, mRender;
	/** Toolbar image slot: { image name, visibility, flashing }. */
	final Map<Integer, Object[]> mSlots = new TreeMap<Integer, Object[]>();

	CellWindow(Context context, PlayWindow owner, int index) {
		super(context);
		mOwner = owner;
		mIndex = index;
		mToolbar = new TextView(context);
		mToolbar.setTextColor(Color.WHITE);
		mToolbar.setSingleLine(true);
		mToolbar.setPadding(8, 4, 8, 4);
		addView(mToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		mImages = new LinearLayout(context);
		addView(mImages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		mState = new TextView(context);
		mState.setTextColor(Color.WHITE);
		mState.setPadding(12, 6, 12, 6);
		addView(mState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOwner.onCellTap(mIndex, null);
			}
		});
		mState.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mOwner.onCellTap(mIndex, mRefresh ? IWindowComponent.ControlType.Control_Reflash
						: mReplay ? IWindowComponent.ControlType.Control_Replay
						: mOpen ? IWindowComponent.ControlType.Control_Open : null);
			}
		});
		refresh();
	}

	public void showOpenBtn() { mOpen = true; refresh(); }
	public void hideOpenBtn() { mOpen = false; refresh(); }
	public void showRefreshBtn() { mRefresh = true; refresh(); }
	public void hideRefreshBtn() { mRefresh = false; refresh(); }
	public void showReplayBtn() { mReplay = true; refresh(); }
	public void hideReplayBtn() { mReplay = false; refresh(); }
	public void showWaitProgress() { mWait = true; refresh(); }
	public void hideWaitProgress() { mWait = false; refresh(); }

	/** Back to the look of a new cell: its open button, no toolbar text, nothing playing. */
	void clear() {
		mOpen = true;
		mWait = mRefresh = mReplay = mRender = false;
		mToolbar.setText("");
		refresh();
	}

	void setRender(boolean show) {
		mRender = show;
		refresh();
	}

	void setToolbarText(String text) {
		mToolbar.setText(text);
	}

	/** The state word; the buttons (open, refresh, replay) take taps. */
	public String getStateText() {
		return mState.getText().toString();
	}

	public String getToolbarText() {
		return mToolbar.getText().toString();
	}

	Object[] slot(int index) {
		Object[] s = mSlots.get(index);
		if (s == null) {
			s = new Object[] { null, VISIBLE, false };
			mSlots.put(index, s);
		}
		return s;
	}

	void refresh() {
		String word = mWait ? "waiting" : mRefresh ? "refresh" : mReplay ? "replay" : mOpen ? "open" : mRender ? "playing" : "";
		mState.setText(word);
		boolean button = !mWait && (mOpen || mRefresh || mReplay);
		mState.setClickable(button);
		GradientDrawable stateBox = new GradientDrawable();
		stateBox.setStroke(button ? 2 : 0, Color.WHITE);
		mState.setBackground(stateBox);
		GradientDrawable box = new GradientDrawable();
		box.setColor(Color.rgb(32, 32, 32));
		box.setStroke(mOwner.getSelectedWindowIndex() == mIndex ? 4 : 1, mOwner.getSelectedWindowIndex() == mIndex ? Color.rgb(0, 160, 255) : Color.GRAY);
		setBackground(box);
		mImages.removeAllViews();
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		for (Object[] s : mSlots.values()) {
			ImageView image = new ImageView(getContext());
			Integer resId = s[0] == null ? null : mOwner.mToolbarImages.get(s[0]);
			if (resId != null) {
				image.setImageResource(resId);
			}
			if ((Boolean) s[2]) {
				image.setBackgroundColor(Color.RED);
			}
			image.setVisibility((Integer) s[1]);
			mImages.addView(image, new LinearLayout.LayoutParams(size, size));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOwner.mWindowListener != null && w > 0 && h > 0) {
			mOwner.mWindowListener.onSurfaceChanged(this, mIndex);
		}
	}
}
