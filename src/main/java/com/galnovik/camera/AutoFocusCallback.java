package com.galnovik.camera;

import android.hardware.Camera;

/**
 * Colours the focus ring by the result of a tap-to-focus.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {
	final MainActivity activity;

	AutoFocusCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		activity.drawingView.setHighlight(success);
		activity.focusActive = false;
	}
}
