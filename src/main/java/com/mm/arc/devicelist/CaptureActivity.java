/*
 * The camera follows the activity's lifecycle: onResume opens it and attaches this activity as the
 * preview callback, and onPause detaches and releases it. The preview starts only once both the
 * camera and the surface exist, whichever comes last, through mHasSurface and the mCamera null
 * check. Each frame goes to the QR reader. The first decoded text ends the activity with a result,
 * while a missing camera or a refused permission ends it without one.
 */
package com.mm.arc.devicelist;

import java.io.IOException;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;

/**
 * Scans a QR code from the camera's preview frames and returns RESULT_OK with its text under
 * "result". The camera is opened in onResume and released in onPause; every preview frame is
 * decoded until one succeeds. Where the camera needs the user's leave (Android 6 on), it is asked
 * for first; the activity resumes after the answer.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private static final String TAG = "CaptureActivity";
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Tracked on its own because the surface can be created before or after onResume opens the
	 * camera.
	 */
	private boolean mHasSurface = false;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The return skips opening the camera; once the user answers, onResume runs again and
			// checks the permission again.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera open failed", e);
		}
		// No camera (none on the device, or in use elsewhere) ends the scan without a result.
		if (mCamera == null) {
			finish();
			return;
		}
		// Set before the preview starts, so the first frames already reach onPreviewFrame.
		mCamera.setPreviewCallback(this);
		if (mHasSurface) {
			startPreview();
		}
	}

	/** A refusal ends the scan without a result, as where there is no camera. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		if (mCamera != null) {
			// The callback is cleared first so no frame arrives for a camera being released.
			// mCamera is then set to null so surfaceCreated will not use it.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview()
	{
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e(TAG, "preview display failed", e);
		}
		// The preview is started even when setting the display failed; that error is only logged.
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The camera is not released here; onPause does that.
		mHasSurface = false;
	}

	/**
	 * The frame is in the camera's default NV21 format, whose first width*height bytes are the
	 * luminance plane that the reader needs.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame, at offset 0,0 with full width and height, and false keeps
		// it unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame; the next frame is tried.
			return;
		} finally {
			// Runs after a success and a failure alike, so state from this frame does not carry
			// over to the next.
			mReader.reset();
		}
		// Detaching the callback stops further frames, so only the first decoded code is returned
		// and finish runs once.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
