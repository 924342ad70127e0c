package com.galnovik.camera.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that hides the slide view of a {@link FilterPageView}
 * and reports start and end to its page listener.
 */
final class FilterPageEndListener implements Animation.AnimationListener {

	/** The view. */
	final FilterPageView view;

	/**
	 * Instantiates a new filter page end listener.
	 *
	 * @param view The Filter page view.
	 */
	FilterPageEndListener(FilterPageView view) {
		this.view = view;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		// slideView drops its bitmap before pageListener.onFinish is called.
		view.slideView.clearAnimation();
		view.slideView.setVisibility(View.INVISIBLE);
		view.slideView.setImageBitmap(null);
		// pageListener is optional; both start and finish are skipped when it is null.
		if (view.pageListener != null) {
			view.pageListener.onFinish();
		}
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
		if (view.pageListener != null) {
			view.pageListener.onStart();
		}
	}
}
