package com.galnovik.camera;

import android.content.DialogInterface;

/**
 * The storage dialog's button: closes the dialog and the camera screen.
 */
final class PreviewController implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final StorageDialog dialog;

	PreviewController(MainActivity activity, StorageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
