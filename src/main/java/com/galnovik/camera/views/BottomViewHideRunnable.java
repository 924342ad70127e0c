package com.galnovik.camera.views;

import com.galnovik.camera.DrawableIds;

/**
 * The Class BottomViewHideRunnable.
 */
final class BottomViewHideRunnable implements Runnable {

	/** The view. */
	final BottomView view;

	/**
	 * Instantiates a new bottom view hide runnable.
	 *
	 * @param view The bottom view.
	 */
	BottomViewHideRunnable(BottomView view) {
		this.view = view;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Does the same as BottomViewShowRunnable: both restore the default thumbnail placeholder.
		view.thumbnail.setPlaceholder(DrawableIds.thumbnailDefault);
	}
}
