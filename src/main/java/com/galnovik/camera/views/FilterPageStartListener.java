package com.galnovik.camera.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that shows the fade view of a {@link FilterPageView}
 * when the animation starts.
 */
final class FilterPageStartListener implements Animation.AnimationListener {

	/** The view. */
	final FilterPageView view;

	/**
	 * Instantiates a new filter page start listener.
	 *
	 * @param view The Filter page view.
	 */
	FilterPageStartListener(FilterPageView view) {
		this.view = view;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {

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
		// fadeView becomes visible when the animation starts. End and repeat do nothing; message 1
		// of FilterPageHandler hides it.
		view.fadeView.setVisibility(View.VISIBLE);
	}
}
