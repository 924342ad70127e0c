package com.galnovik.camera;

import android.os.Handler;
import android.os.Message;

import com.galnovik.camera.util.PreferenceStore;

/**
 * Main-thread messages of the camera screen.
 */
final class MainHandler extends Handler {
	static final int MSG_HIDE_GRID = 4;
	static final int MSG_IDLE_TIMEOUT = 5;
	static final int MSG_CAMERA_OPENED = 6;

	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case MSG_HIDE_GRID:
			activity.hideFilterGrid();
			break;
		case MSG_IDLE_TIMEOUT:
			// Idle for too long: the mode and flash are kept, the camera released and the screen
			// closed.
			activity.saveStateAndReleaseCamera();
			activity.finish();
			break;
		case MSG_CAMERA_OPENED:
			activity.setContinuousFocus(0);
			activity.setConfactorVisible(PreferenceStore.getBoolean("hasCompositionLine"));
			break;
		}
	}
}
