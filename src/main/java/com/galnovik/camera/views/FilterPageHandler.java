package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * {@link Handler} that performs the UI updates of a {@link FilterPageView}
 * in the UI thread.
 * 
 */
final class FilterPageHandler extends Handler {

	/** The view. */
	final FilterPageView view;

	/**
	 * Instantiates a new filter page handler.
	 *
	 * @param view The Filter page view.
	 */
	FilterPageHandler(FilterPageView view) {
		this.view = view;
	}

	/**
	 * Handle UI update message
	 */
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			view.slideView.setImageBitmap(view.pendingBitmap);
			view.slideView.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.fadeView.clearAnimation();
			view.fadeView.setVisibility(View.INVISIBLE);
			view.fadeView.setImageBitmap(null);
			// Both bitmaps are recycled and their fields cleared only after fadeView has dropped
			// its reference.
			if (view.pendingBitmap != null) {
				view.pendingBitmap.recycle();
				view.pendingBitmap = null;
			}
			if (view.snapshotBitmap != null) {
				view.snapshotBitmap.recycle();
				view.snapshotBitmap = null;
			}
			break;
		case 2:
			view.fadeView.setImageBitmap(view.snapshotBitmap);
			// Messages 2 and 3 slide the snapshot by the view's width in opposite directions.
			view.playSwitchAnimation(-view.getWidth());
			break;
		case 3:
			view.fadeView.setImageBitmap(view.snapshotBitmap);
			view.playSwitchAnimation(view.getWidth());
			break;
		}
	}
}
