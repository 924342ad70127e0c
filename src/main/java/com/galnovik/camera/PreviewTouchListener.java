package com.galnovik.camera;

import android.graphics.Bitmap;

import com.galnovik.camera.check.CaptureRequest;
import com.galnovik.camera.views.BottomView;

/**
 * Hands the thumbnail of the filtered preview copy of a new picture to the bottom bar.
 */
final class PreviewTouchListener implements CaptureRequest {
	final MainActivity activity;

	PreviewTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onThumbnailReady(Bitmap thumbnail, String fileName) {
		((BottomView) activity.findViewById(ViewIds.bottomView)).setThumbnail(thumbnail);
	}
}
