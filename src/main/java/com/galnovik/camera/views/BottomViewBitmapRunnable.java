package com.galnovik.camera.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovik.camera.AppContextHolder;
import com.galnovik.camera.DrawableIds;
import com.galnovik.camera.util.CameraUtils;

/**
 * The Class BottomViewBitmapRunnable.
 */
final class BottomViewBitmapRunnable implements Runnable {

	/** The view. */
	final BottomView view;

	/** The apply filter. */
	final boolean applyFilter;

	/** The bitmap. */
	final Bitmap bitmap;

	/**
	 * Instantiates a new bottom view bitmap runnable.
	 *
	 * @param view The bottom view.
	 * @param bitmap The bitmap.
	 */
	BottomViewBitmapRunnable(BottomView view, Bitmap bitmap) {
		this.view = view;
		applyFilter = true;
		this.bitmap = bitmap;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// The only constructor sets applyFilter to true, so the masked bitmap goes to
		// setFilteredImage.
		if (applyFilter) {
			// The mask is decoded again on every run from the application context's resources.
			Bitmap pBitmap = BitmapFactory.decodeResource(AppContextHolder.appContext.getResources(), DrawableIds.thumbnailMask);
			view.thumbnail.setFilteredImage(CameraUtils.maskBitmap(bitmap, pBitmap));
		} else {
			Bitmap pBitmap = BitmapFactory.decodeResource(AppContextHolder.appContext.getResources(), DrawableIds.thumbnailMask);
			view.thumbnail.setImage(CameraUtils.maskBitmap(bitmap, pBitmap));
		}
		// The button is enabled only after the masked image has been handed to the thumbnail.
		view.thumbnailButton.setEnabled(true);
	}
}
