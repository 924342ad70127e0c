package com.galnovik.camera.views;

import com.galnovik.camera.DrawableIds;

/**
 * The Class BottomViewShowRunnable.
 */
final class BottomViewShowRunnable implements Runnable {

	/** The view. */
	final BottomView view;

	/**
	 * Instantiates a new bottom view show runnable.
	 *
	 * @param view The bottom view.
	 */
	BottomViewShowRunnable(BottomView view) {
		this.view = view;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Only resets the thumbnail to the default placeholder; the thumbnail button is left as it
		// is.
		view.thumbnail.setPlaceholder(DrawableIds.thumbnailDefault);
	}
}
