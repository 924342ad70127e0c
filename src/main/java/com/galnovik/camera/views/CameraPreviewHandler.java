/*
 * Carries out on the handler's thread the UI changes that other code asks for by message code.
 * CameraPreviewActionHandler sends codes 1 to 5, and CameraPreviewZoomListener sends 7 and 8. Code
 * 4 starts the thumbnail shrink, and CameraPreviewFadeListener finishes it by hiding the thumbnail
 * and restoring the preview state. Unknown codes are ignored.
 */
package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.galnovik.camera.animation.CenterScaleAnimation;

/**
 * {@link Handler} that performs the UI updates requested for a
 * {@link CameraPreview}.
 */
final class CameraPreviewHandler extends Handler {

	/** The preview. */
	final CameraPreview preview;

	/**
	 * Instantiates a new camera preview handler.
	 *
	 * @param preview The Camera preview.
	 */
	CameraPreviewHandler(CameraPreview preview) {
		this.preview = preview;
	}

	/**
	 * Handles the UI update messages of the preview.
	 */
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Wide layouts animate the left clip view and others the right; each branch breaks, so
		// control never falls into case 4.
		case 1:
			if (preview.isWideLayout()) {
				CameraPreview.startClipAnimation(preview, preview.leftClipView);
				break;
			} else {
				CameraPreview.startClipAnimation(preview, preview.rightClipView);
				break;
			}
		case 4:
			// The pivot is the preview centre by integer division, e.g. 1080 by 1920 gives 540,
			// 960; fillAfter keeps the shrunk thumbnail until the listener hides it.
			CenterScaleAnimation animation = new CenterScaleAnimation(
					preview.glPreview.getPreviewWidth() / 2,
					preview.glPreview.getPreviewHeight() / 2);
			animation.setDuration(500L);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());
			animation
					.setAnimationListener(new CameraPreviewFadeListener(this));
			preview.thumbnailView.startAnimation(animation);
			break;

		case 2:
			CameraPreview.showEmptyThumbnail(preview);
			// Without a snapshot there is nothing to show, so the previous state is restored and
			// the thumbnail hidden.
			if (preview.glPreview.snapshotBitmap != null) {
				preview.thumbnailView.setImageBitmap(preview.glPreview.snapshotBitmap);
			} else {
				preview.glPreview.setState(preview.glPreview.getPreviousState());
				preview.thumbnailView.setVisibility(View.INVISIBLE);
			}
			break;

		case 3:
			if (preview.isWideLayout()) {
				CameraPreview.hideClipView(preview.leftClipView);
				break;
			} else {
				CameraPreview.hideClipView(preview.rightClipView);
				break;
			}
		case 5:
			// Animations are cleared first so neither image stays drawn by a running or
			// filled-after animation.
			preview.topImage.clearAnimation();
			preview.bottomImage.clearAnimation();
			preview.topImage.setVisibility(View.INVISIBLE);
			preview.bottomImage.setVisibility(View.INVISIBLE);
			break;

		case 6:
			preview.topImage.startAnimation(preview.enterSet);
			preview.bottomImage.startAnimation(preview.exitSet);
			break;

		case 7:
			preview.confactorView.setVisibility(View.GONE);
			break;

		case 8:
			preview.confactorView.setVisibility(View.VISIBLE);
			// Uses the slideValue last stored by the zoom listener's onSlide.
			preview.confactorView.updateFactor(preview.slideValue, preview.glPreview.previewWidth, preview.glPreview.previewHeight);
			break;
		}
	}
}
