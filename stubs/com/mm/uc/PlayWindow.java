package com.mm.uc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the player's window component (see the README): a ViewGroup of cells
 * (CellWindow), 16 windows 4 to a page until init says otherwise, the page's
 * cells in a grid. A horizontal fling turns the page, up to the last page holding a camera (the
 * old page's streams stop, the new page's cameras play). Nothing is decoded or drawn from a
 * stream: a cell is a placeholder box with the toolbar text and state word the app set; a cell
 * whose camera is removed looks new again. Window index and position are the same.
 * <p>
 * Playing logs in with the camera's LoginParam through the login stand-in on a worker thread: a
 * live channel plays when the device has it, a playback span when the device has records in it.
 * A playback stream then runs a clock on the main looper that moves by the speed each second.
 * getPlayerStatus: 0 playing, 1 ended or stopped, 2 paused, 3 opening, 4 failed.
 */
public class PlayWindow extends ViewGroup {
	static final int PLAYING = 0, ENDED = 1, PAUSED = 2, OPENING = 3, FAILED = 4;
	/** The device's "no record / stream error" code, which ErrorHelper knows. */
	static final int NO_STREAM = -2147483624;

	private class Win implements Runnable {
		final int index;
		volatile DirectBaseCamera camera;
		DirectBaseCamera brother;
		int brotherIndex;
		final Map<String, Object> flags = Collections.synchronizedMap(new HashMap<String, Object>());
		volatile int status = ENDED;
		volatile boolean played, audio, recording, eZoom, mainPlayer = true;
		volatile float speed = 1, scale = 1;
		/** playback clock, seconds since 1970 */
		double pos;
		/** raised by every play and stop: a worker whose session has passed reports nothing */
		int session;
		/** the device id whose login this window holds while its stream is open */
		String loginId;

		Win(int index) {
			this.index = index;
		}

		public void run() {
			tick(this);
		}
	}

	private Win[] mWins = new Win[0];
	private CellWindow[] mCells = new CellWindow[0];
	private int mPageCells;
	private int mPage;
	private volatile int mSelected;
	private boolean mFlung;
	final Map<String, Integer> mToolbarImages = new HashMap<String, Integer>();
	private final List<int[]> mStrategies = new ArrayList<int[]>();
	IWindowListener mWindowListener;
	private IPlayerEventListener mPlayerListener;
	private final Handler mClock = new Handler(Looper.getMainLooper());
	private final GestureDetector mGesture;

	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int page = mPage + (vx < 0 ? 1 : -1);
				if (Math.abs(vx) > Math.abs(vy) && page >= 0 && page <= lastPage()) {
					mFlung = true;
					turnPage(page);
				}
				return mFlung;
			}
		});
		init(16, 4, 0);
	}

	/** maxCount windows, pageCells of them on a page, page shown first. */
	public void init(int maxCount, int pageCells, int page) {
		clearCameras();
		removeAllViews();
		mPageCells = pageCells;
		mPage = page;
		mSelected = page * pageCells;
		mWins = new Win[maxCount];
		mCells = new CellWindow[maxCount];
		for (int i = 0; i < maxCount; i++) {
			mWins[i] = new Win(i);
			mCells[i] = new CellWindow(getContext(), this, i);
			addView(mCells[i]);
		}
	}

	/** The window; for an index out of range a blank one, which forgets what is set on it. */
	private Win win(int i) {
		return i >= 0 && i < mWins.length ? mWins[i] : new Win(-1);
	}

	public CellWindow getWindow(int winIndex) {
		return winIndex >= 0 && winIndex < mCells.length ? mCells[winIndex] : null;
	}

	public void setWindowListener(IWindowListener listener) {
		mWindowListener = listener;
	}

	public void setPlayerEventListener(IPlayerEventListener listener) {
		mPlayerListener = listener;
	}

	public void addStrategy(int event, int toolbarIndex, int action) {
		mStrategies.add(new int[] { event, toolbarIndex, action });
	}

	/* ---------------- pages and selection ---------------- */

	public int getCurrentPage() {
		return mPage;
	}

	public int getPageCellNumber() {
		return mPageCells;
	}

	public int getWinIndex(int position) {
		return position;
	}

	public int getWinPosition(int winIndex) {
		return winIndex;
	}

	public int getSelectedWindowIndex() {
		return mSelected;
	}

	public void setCellSelected(int winIndex) {
		mSelected = winIndex;
		for (CellWindow cell : mCells) {
			cell.refresh();
		}
	}

	/** A tap on a cell selects it; on a shown button it reports that control too. */
	void onCellTap(int winIndex, IWindowComponent.ControlType control) {
		int last = mSelected;
		setCellSelected(winIndex);
		if (mWindowListener == null) {
			return;
		}
		if (last != winIndex) {
			mWindowListener.onSelectWinIndexChange(winIndex, last);
		}
		mWindowListener.onWindowSelected(winIndex);
		if (control != null) {
			mWindowListener.onControlClick(winIndex, control);
		}
	}

	/** The last page that holds a camera (at least the first). */
	private int lastPage() {
		int last = 0;
		for (Win w : mWins) {
			if (w.camera != null) {
				last = Math.max(last, w.index / mPageCells);
			}
		}
		return last;
	}

	private void turnPage(int page) {
		int old = mPage;
		stopCurPageAsync();
		mPage = page;
		requestLayout();
		onCellTap(page * mPageCells, null);
		playCurPageAsync();
		if (mWindowListener != null) {
			mWindowListener.onPageChange(page, old, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFlung = false;
		}
		mGesture.onTouchEvent(ev);
		return mFlung;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return true;
	}

	private int columns() {
		return (int) Math.ceil(Math.sqrt(mPageCells));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int cols = columns(), rows = (mPageCells + cols - 1) / cols;
		for (int i = 0; i < mCells.length; i++) {
			boolean shown = i / mPageCells == mPage;
			mCells[i].measure(MeasureSpec.makeMeasureSpec(shown ? w / cols : 0, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(shown ? h / rows : 0, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns(), rows = (mPageCells + cols - 1) / cols;
		int cw = (r - l) / cols, ch = (b - t) / rows;
		for (int i = 0; i < mCells.length; i++) {
			int k = i - mPage * mPageCells;
			if (k >= 0 && k < mPageCells) {
				mCells[i].layout(k % cols * cw, k / cols * ch, k % cols * cw + cw, k / cols * ch + ch);
			} else {
				mCells[i].layout(0, 0, 0, 0);
			}
		}
	}

	/* ---------------- cameras and flags ---------------- */

	public void addCamera(int winIndex, DirectBaseCamera camera) {
		stopAsync(winIndex);
		win(winIndex).camera = camera;
	}

	public void addBrotherCamera(int winIndex, int baseIndex, DirectBaseCamera camera) {
		Win w = win(winIndex);
		w.brother = camera;
		w.brotherIndex = baseIndex + winIndex;
	}

	public DirectBaseCamera getCamera(int winIndex) {
		return win(winIndex).camera;
	}

	public boolean isCameraExist(int winIndex) {
		return getCamera(winIndex) != null;
	}

	public void removeCamera(int winIndex) {
		stopAsync(winIndex);
		Win w = win(winIndex);
		w.camera = null;
		w.brother = null;
		w.flags.clear();
		w.audio = false;
		if (getWindow(winIndex) != null) {
			getWindow(winIndex).clear();
		}
	}

	public void clearCameras() {
		for (Win w : mWins) {
			removeCamera(w.index);
		}
	}

	public void addFlag(int winIndex, String key, Object value) {
		win(winIndex).flags.put(key, value);
	}

	public Object getFlag(int winIndex, String key) {
		return win(winIndex).flags.get(key);
	}

	/** true: the window's main camera plays, false: its brother camera. */
	public void switchPlayer(int winIndex, boolean main) {
		win(winIndex).mainPlayer = main;
	}

	/* ---------------- cell look ---------------- */

	public void setToolbarText(int winIndex, String text) {
		if (getWindow(winIndex) != null) {
			getWindow(winIndex).setToolbarText(text);
		}
	}

	public void cleanToolbarText(int winIndex) {
		setToolbarText(winIndex, "");
	}

	public void showPlayRander(int winIndex) {
		if (getWindow(winIndex) != null) {
			getWindow(winIndex).setRender(true);
		}
	}

	public void hidePlayRander(int winIndex) {
		if (getWindow(winIndex) != null) {
			getWindow(winIndex).setRender(false);
		}
	}

	/** Names an image resource for showToolbarImage. */
	public void setToolbarImage(String name, int resId) {
		mToolbarImages.put(name, resId);
	}

	private void setSlot(int winIndex, int toolbarIndex, int field, Object value) {
		CellWindow cell = getWindow(winIndex);
		if (cell != null) {
			cell.slot(toolbarIndex)[field] = value;
			cell.refresh();
		}
	}

	public void showToolbarImage(int winIndex, int toolbarIndex, String name) {
		setSlot(winIndex, toolbarIndex, 0, name);
	}

	public void setToolbarImageVisible(int winIndex, int toolbarIndex, int visibility) {
		setSlot(winIndex, toolbarIndex, 1, visibility);
	}

	/** A flashing toolbar image shows on red. */
	public void startToolbarBtnFlash(int winIndex, int toolbarIndex, IWindowComponent.FlashMode mode) {
		setSlot(winIndex, toolbarIndex, 2, true);
	}

	public void stopToolbarBtnFlash(int winIndex, int toolbarIndex, IWindowComponent.FlashMode mode) {
		setSlot(winIndex, toolbarIndex, 2, false);
	}

	/* ---------------- zoom, audio, record ---------------- */

	public void enableEZoom(int winIndex) {
		// In this stub enabling electronic zoom only sets a flag. No gesture zooms the cell, and
		// nothing here changes scale, so getScale stays 1. In the player, the user can zoom the
		// picture.
		win(winIndex).eZoom = true;
	}

	public float getScale(int winIndex) {
		return win(winIndex).scale;
	}

	public void setIdentity(int winIndex) {
		win(winIndex).scale = 1;
	}

	public void playAudio(int winIndex) {
		// Only a flag is set here; this stub plays no sound, unlike the player, which plays the
		// window's audio.
		win(winIndex).audio = true;
	}

	public void stopAudio(int winIndex) {
		win(winIndex).audio = false;
	}

	public void closeAllAudio() {
		for (Win w : mWins) {
			w.audio = false;
		}
	}

	public boolean isRecording(int winIndex) {
		// Nothing in this stub ever sets recording to true, so this is always false, whereas the
		// player reports a recording that is running.
		return win(winIndex).recording;
	}

	public void stopRecord(int winIndex) {
		win(winIndex).recording = false;
	}

	/* ---------------- playing ---------------- */

	public int getPlayerStatus(int winIndex) {
		return win(winIndex).status;
	}

	public boolean isStreamPlayed(int winIndex) {
		return win(winIndex).played;
	}

	public void playCurPageAsync() {
		for (int i = mPage * mPageCells; i < (mPage + 1) * mPageCells; i++) {
			if (getCamera(i) != null) {
				playAsync(i);
			}
		}
	}

	public void stopCurPageAsync() {
		for (int i = mPage * mPageCells; i < (mPage + 1) * mPageCells; i++) {
			stopAsync(i);
		}
	}

	/** Same as playAsync; 1 when the window has a camera to open, -1 if not. */
	public int play(int winIndex) {
		playAsync(winIndex);
		return getCamera(winIndex) != null ? 1 : -1;
	}

	/**
	 * onStreamStartRequest at once, then the login and the check on a worker thread, which reports
	 * onPlayerResult(i, 1, 0) and onStreamPlayed(i), or onPlayerResult(i, error, 0).
	 */
	public void playAsync(final int winIndex) {
		final Win w = win(winIndex);
		final DirectBaseCamera camera = w.camera;
		if (camera == null) {
			return;
		}
		final int session;
		synchronized (w) {
			halt(w);
			session = w.session;
			w.status = OPENING;
			w.played = false;
			w.speed = 1;
			w.pos = camera instanceof DirectPBCamera ? ((DirectPBCamera) camera).beginTime : 0;
		}
		if (mPlayerListener != null) {
			mPlayerListener.onStreamStartRequest(winIndex);
		}
		Thread worker = new Thread(new Runnable() {
			public void run() {
				open(w, session, camera);
			}
		}, "PlayWindow-" + winIndex);
		worker.setDaemon(true);
		worker.start();
	}

	private void open(Win w, int session, DirectBaseCamera camera) {
		LoginParam p = camera.loginParam;
		DeviceLoginInfo info = new DeviceLoginInfo();
		info.deviceID = p.deviceID;
		info.user = p.user;
		info.passWord = p.passWord;
		info.port = p.port;
		info.LoginDeviceType = p.loginType;
		info.deviceSequence = p.deviceSequence;
		info.domain = p.domain;
		info.p2pServer = p.p2pServer;
		LoginHandle handle = INameSolution.instance().GetDeviceHandle(info, new char[256]);
		int error = handle.handle == 0 ? handle.errorCode
				: camera instanceof DirectPBCamera ? findRecords(handle, (DirectPBCamera) camera)
				: camera.channel < handle.channelNumber ? 0 : NO_STREAM;
		synchronized (w) {
			if (handle.handle != 0 && (error != 0 || w.session != session)) {
				LoginManager.instance().release(p.deviceID);
			}
			if (w.session != session) {
				return;
			}
			w.status = error == 0 ? PLAYING : FAILED;
			w.played = error == 0;
			if (error == 0) {
				w.loginId = p.deviceID;
				if (camera instanceof DirectPBCamera) {
					mClock.postDelayed(w, 1000);
				}
			}
		}
		IPlayerEventListener listener = mPlayerListener;
		if (listener != null) {
			listener.onPlayerResult(w.index, error == 0 ? 1 : error, 0);
			if (error == 0) {
				listener.onStreamPlayed(w.index);
			}
		}
	}

	/** 0 when the device has a record of the channel in [beginTime, endTime], else the device's error. */
	private static int findRecords(LoginHandle handle, DirectPBCamera camera) {
		NET_RECORDFILE_INFO[] files = { new NET_RECORDFILE_INFO() };
		Integer count = new Integer(0);
		boolean found = INetSDK.QueryRecordFile(handle.handle, camera.channel, 0, NET_TIME.of(camera.beginTime * 1000),
				NET_TIME.of(camera.endTime * 1000), null, files, count, 5000, false);
		return found && count.intValue() > 0 ? 0 : INetSDK.GetLastError() != 0 ? INetSDK.GetLastError() : NO_STREAM;
	}

	/** Ends what runs in the window: the session, the clock and the login. */
	private void halt(Win w) {
		w.session++;
		mClock.removeCallbacks(w);
		if (w.loginId != null) {
			LoginManager.instance().release(w.loginId);
			w.loginId = null;
		}
	}

	public void stopAsync(int winIndex) {
		Win w = win(winIndex);
		synchronized (w) {
			halt(w);
			w.status = ENDED;
			w.played = false;
		}
		if (w.camera != null && mPlayerListener != null) {
			mPlayerListener.notifyStop(winIndex);
		}
	}

	/** One second of the playback clock: onPlayerTime, or onPlayFinished at the end. */
	private void tick(Win w) {
		long now;
		boolean finished;
		synchronized (w) {
			if (w.status != PLAYING || !(w.camera instanceof DirectPBCamera)) {
				return;
			}
			long end = ((DirectPBCamera) w.camera).endTime;
			w.pos = Math.min(w.pos + w.speed, end);
			now = (long) w.pos;
			finished = now >= end;
			if (finished) {
				w.status = ENDED;
			} else {
				mClock.postDelayed(w, 1000);
			}
		}
		IPlayerEventListener listener = mPlayerListener;
		if (listener != null) {
			listener.onPlayerTime(w.index, new Time(now));
			if (finished) {
				listener.onPlayFinished(w.index);
			}
		}
	}

	/** 1 when done, -1 if the window's state does not allow it. */
	public int pause(int winIndex) {
		Win w = win(winIndex);
		synchronized (w) {
			if (w.status == PLAYING) {
				w.status = PAUSED;
				mClock.removeCallbacks(w);
				return 1;
			}
		}
		return -1;
	}

	public int resume(int winIndex) {
		Win w = win(winIndex);
		synchronized (w) {
			if (w.status == PAUSED) {
				w.status = PLAYING;
				mClock.postDelayed(w, 1000);
				return 1;
			}
		}
		return -1;
	}

	/** Moves the playback clock, also of a stream still opening; kept within [beginTime, endTime]. */
	public int seek(int winIndex, Time time) {
		Win w = win(winIndex);
		if (w.camera instanceof DirectPBCamera) {
			synchronized (w) {
				if (w.status == PLAYING || w.status == PAUSED || w.status == OPENING) {
					DirectPBCamera camera = (DirectPBCamera) w.camera;
					w.pos = Math.max(camera.beginTime, Math.min(camera.endTime, time.toSeconds()));
					return 1;
				}
			}
		}
		return -1;
	}

	/** The async forms report onPlayerResult(i, result, 2 / 3 / 4). */
	public void pauseAsync(int winIndex) {
		report(winIndex, pause(winIndex), 2);
	}

	public void resumeAsync(int winIndex) {
		report(winIndex, resume(winIndex), 3);
	}

	/** A seek in a stream still opening is reported by its play result. */
	public void seekAsync(int winIndex, Time time) {
		int result = seek(winIndex, time);
		if (getPlayerStatus(winIndex) != OPENING) {
			report(winIndex, result, 4);
		}
	}

	private void report(int winIndex, int result, int what) {
		if (mPlayerListener != null) {
			mPlayerListener.onPlayerResult(winIndex, result, what);
		}
	}

	public float getPlaySpeed(int winIndex) {
		return win(winIndex).speed;
	}

	public void setPlaySpeed(int winIndex, float speed) {
		win(winIndex).speed = speed;
	}

	/** Leaves frame-by-frame play; the stand-in steps no frames, so its clock simply runs on. */
	public void playContinuousFrame(int winIndex) {
	}
}
