package com.galnovik.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.views.BottomView;

import java.io.File;

/**
 * Runs on the main thread when a picture has been saved (path null when it failed).
 */
final class SaveCompleteListener {
	final MainActivity activity;

	SaveCompleteListener(MainActivity activity) {
		this.activity = activity;
	}

	final void onSaveComplete(String path) {
		activity.cameraController.setBusy(false);
		if (path == null) {
			return;
		}
		if (CameraUtils.isImageCaptureIntent(activity)) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else if (activity.cameraMode == 0) {
			// Modes 1 and 2 get their thumbnail from the filtered preview copy and their name on taking.
			CameraApplication.setLastFileName(new File(path).getName());
			((BottomView) activity.findViewById(ViewIds.bottomView)).setThumbnail(CameraUtils.loadThumbnail(path,
					BitmapFactory.decodeResource(activity.getResources(), DrawableIds.thumbnailMask)));
		}
	}
}
