package com.galnovik.camera.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener for the thumbnail scale animation of a
 * {@link CameraPreview}.
 */
final class CameraPreviewFadeListener implements Animation.AnimationListener {

	/** The handler. */
	final CameraPreviewHandler handler;

	/**
	 * Instantiates a new camera preview fade listener.
	 *
	 * @param handler The handler.
	 */
	CameraPreviewFadeListener(CameraPreviewHandler handler) {
		this.handler = handler;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Undoes the thumbnail animation. The captured bitmap reference is dropped without
		// recycling, and the preview returns to its previous state.
		handler.preview.thumbnailView.clearAnimation();
		handler.preview.thumbnailView.setVisibility(View.INVISIBLE);
		handler.preview.glPreview.snapshotBitmap = null;
		handler.preview.glPreview.setState(handler.preview.glPreview.getPreviousState());
		handler.preview.thumbnailView.setImageBitmap(null);
		// confactorShown was set in onAnimationStart only if confactorView was visible, so only a view
		// hidden for the animation is shown again.
		if (handler.preview.confactorShown) {
			// In mode 1 the ratio is first restored from previewAspect.
			if (handler.preview.glPreview.getMode() == 1) {
				handler.preview.confactorView.updateFactor(handler.preview.glPreview.previewAspect,
						handler.preview.glPreview.previewWidth,
						handler.preview.glPreview.previewHeight);
			}
			handler.preview.confactorView.setVisibility(View.VISIBLE);
		}
		// secondaryListener is called without a null check, so it must be set before this
		// animation runs.
		handler.preview.secondaryListener.onClose();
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
		// Records whether confactorView was visible so onAnimationEnd can restore it.
		if (handler.preview.confactorView.getVisibility() == View.VISIBLE) {
			handler.preview.confactorShown = true;
			handler.preview.confactorView.setVisibility(View.GONE);
		} else {
			handler.preview.confactorShown = false;
		}
	}
}
