package com.galnovik.camera;

import android.hardware.Camera;

/**
 * Shows the focus ring at the preview centre while continuous focus moves, unless a tap-to-focus
 * is running.
 */
final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {
	final MainActivity activity;

	AutoFocusMoveListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAutoFocusMoving(boolean start, Camera camera) {
		if (activity.focusActive) {
			return;
		}
		if (start) {
			activity.drawingView.startDrawing(activity.previewController.getFocusPoint());
		} else {
			activity.drawingView.setHighlight(true);
		}
	}
}
