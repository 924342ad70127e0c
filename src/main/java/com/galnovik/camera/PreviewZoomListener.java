package com.galnovik.camera;

import com.galnovik.camera.views.ControlListener;

/**
 * Stops focus moves while the filter grid is shown, and blocks touches while a filter page slides.
 */
final class PreviewZoomListener implements ControlListener {
	final MainActivity activity;

	PreviewZoomListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPreviewStart() {
		activity.setContinuousFocus(0);
	}

	@Override
	public final void onPreviewStop() {
		activity.setContinuousFocus(1);
	}

	@Override
	public final void onShotStart() {
		activity.cameraController.setBusy(true);
	}

	@Override
	public final void onShotEnd() {
		activity.cameraController.setBusy(false);
	}
}
