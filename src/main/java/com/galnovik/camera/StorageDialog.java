/*
 * Alert dialog with the storage hint. setupActions makes it non-cancelable, so only its button
 * closes it. setCallback gives that OK button to the listener, and setWidth fixes the window
 * width.
 */
package com.galnovik.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;

/**
 * Tells that external storage is not available; its button closes the screen.
 */
final class StorageDialog extends AlertDialog {

	StorageDialog(Activity activity) {
		super(activity);
		setMessage(activity.getString(StringIds.storageHint));
	}

	final void setWidth(int width) {
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	final void setupActions() {
		setCancelable(false);
	}

	final void setCallback(PreviewController callback) {
		setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), callback);
	}
}
