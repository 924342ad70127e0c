package com.galnovik.camera.views;

import android.view.View;
import android.view.animation.Animation;

import com.elbebex.analytics.AnalyticsAgent;

/**
 * Animation listener for the mode switch animation of a
 * {@link CameraPreview}.
 */
final class CameraPreviewModeAnimationListener implements Animation.AnimationListener {

	/** The preview. */
	final CameraPreview preview;

	/** The state the preview animates from. */
	final int state;

	/**
	 * Instantiates a new camera preview mode animation listener.
	 *
	 * @param preview the preview
	 * @param state the state the preview animates from
	 */
	CameraPreviewModeAnimationListener(CameraPreview preview, int state) {
		this.preview = preview;
		// state picks the target: 4 and 104 lead to glPreview states 2 and 102, and 5 and 103 lead
		// to states 1 and 101.
		this.state = state;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// primaryListener may be null; the stop and start notifications are then skipped.
		if ((state == 4 || state == 104) && preview.primaryListener != null) {
			preview.primaryListener.onPreviewStop();
		}
		// For 5 and 103, confactorView is shown only if hasCompositionLine is set. State 5 uses
		// width/height, e.g. 1080/1920 = 0.5625; state 103 uses 1.0.
		if (state == 5 || state == 103) {
			preview.confactorShown = preview.settings
					.getBoolean("hasCompositionLine");
			if (preview.confactorShown) {
				float f = 0.0F;
				if (state == 5) {
					f = (float) preview.glPreview.getPreviewWidth()
							/ preview.glPreview.getPreviewHeight();
					preview.confactorView.updateFactor(f,
							preview.glPreview.previewWidth,
							preview.glPreview.previewHeight);
				} else {
					preview.confactorView.updateFactor(1.0F,
							preview.glPreview.previewWidth,
							preview.glPreview.previewHeight);
				}
				preview.confactorView.setVisibility(View.VISIBLE);
			}
		}
		if (state == 4) {
			AnalyticsAgent.getInstance().onEvent("use_fliter", "");
			preview.glPreview.setState(2);
		} else if (state == 104) {
			AnalyticsAgent.getInstance().onEvent("use_fliter", "");
			preview.glPreview.setState(102);
		} else if (state == 5) {
			preview.glPreview.setState(1);
		} else if (state == 103) {
			preview.glPreview.setState(101);
		}
		// inputLocked was set in onAnimationStart and is cleared only after the state change, so
		// input stays locked through the whole transition.
		preview.glPreview.scheduleFinish();
		preview.glPreview.snapshotBitmap = null;
		preview.glPreview.inputLocked = false;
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
		preview.glPreview.inputLocked = true;
		if ((state == 5 || state == 103) && preview.primaryListener != null) {
			preview.primaryListener.onPreviewStart();
		}
		if (state == 4 || state == 104) {
			// For 4 and 104, confactorView is hidden during the animation, and confactorShown records
			// whether it was visible.
			if (preview.confactorView.getVisibility() == View.VISIBLE) {
				preview.confactorShown = true;
				preview.confactorView.setVisibility(View.GONE);
			} else {
				preview.confactorShown = false;
			}
		}
	}
}
