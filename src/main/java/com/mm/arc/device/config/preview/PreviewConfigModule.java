/*
 * Lazily created singleton that starts one LoginDeviceTask per request; the task calls the
 * listener when it completes.
 */
package com.mm.arc.device.config.preview;

import android.os.AsyncTask;

import com.mm.arc.datacenter.Device;

/**
 * Entry point that logs in to a device in the background before live preview or playback opens.
 */
public class PreviewConfigModule {

	private static PreviewConfigModule previewConfigModule;

	public static PreviewConfigModule instance() {
		if (previewConfigModule == null) {
			previewConfigModule = new PreviewConfigModule();
		}
		return previewConfigModule;
	}

	/**
	 * type is handed back unchanged with the result, so the caller knows which screen to open.
	 */
	public void requestLoginDeviceAsync(Device device, LoginDeviceTask.OnLoginDeviceListener listener, int waitTime, int type) {
		LoginDeviceTask task = new LoginDeviceTask(device, listener, waitTime, type);
		// The thread pool lets several logins run at once instead of queueing on AsyncTask's
		// serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
