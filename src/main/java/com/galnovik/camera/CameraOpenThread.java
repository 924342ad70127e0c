package com.galnovik.camera;

import android.hardware.Camera;

import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.SizeSaverThread;

/**
 * Opens the camera off the main thread, then records its sizes and tells the screen.
 */
final class CameraOpenThread extends Thread {
	final MainActivity activity;

	CameraOpenThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Camera camera = CameraManager.open();
		if (camera != null) {
			new SizeSaverThread(camera.getParameters(), activity.settings).start();
			activity.handler.sendEmptyMessage(MainHandler.MSG_CAMERA_OPENED);
		}
	}
}
