package com.galnovik.camera;

import android.hardware.Camera;

/**
 * Restarts the preview after a capture, off the main thread.
 */
final class PhotoSaveTask implements Runnable {
	final MainActivity activity;
	final Camera camera;

	PhotoSaveTask(MainActivity activity, Camera camera) {
		this.activity = activity;
		this.camera = camera;
	}

	@Override
	public final void run() {
		try {
			camera.startPreview();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
