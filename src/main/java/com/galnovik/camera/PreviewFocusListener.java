package com.galnovik.camera;

import com.galnovik.camera.views.VisibilityListener;

/**
 * Blocks touches while the preview is hidden for a camera switch.
 */
final class PreviewFocusListener implements VisibilityListener {
	final MainActivity activity;

	PreviewFocusListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOpen() {
		activity.cameraController.setBusy(true);
	}

	@Override
	public final void onClose() {
		activity.cameraController.setBusy(false);
	}
}
