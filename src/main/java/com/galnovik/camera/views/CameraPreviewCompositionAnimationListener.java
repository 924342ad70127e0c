package com.galnovik.camera.views;

import android.view.animation.Animation;

/**
 * Animation listener that resets the composition lines of a
 * {@link CameraPreview} to a 1:1 ratio when the animation ends.
 */
final class CameraPreviewCompositionAnimationListener implements
		Animation.AnimationListener {

	/** The preview. */
	final CameraPreview preview;

	/**
	 * Instantiates a new camera preview composition animation listener.
	 *
	 * @param preview the preview
	 */
	CameraPreviewCompositionAnimationListener(CameraPreview preview) {
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Always resets to 1.0, whatever the mode or the preview's own width/height ratio. The
		// preview width and height are passed along unchanged.
		preview.confactorView.updateFactor(1.0F, preview.glPreview.previewWidth,
				preview.glPreview.previewHeight);
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
