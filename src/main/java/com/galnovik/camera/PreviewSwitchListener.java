package com.galnovik.camera;

import com.galnovik.camera.views.TransitionListener;

/**
 * Follows the preview's pause and resume: the focus ring goes away on pause, and the idle wait
 * starts on resume.
 */
final class PreviewSwitchListener implements TransitionListener {
	final MainActivity activity;

	PreviewSwitchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEnter() {
		activity.drawingView.stopDrawing();
	}

	@Override
	public final void onExit() {
		activity.startIdleTimeout();
	}
}
