package com.galnovik.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the camera screen when another part of the app sends MainActivity.receiverAction.
 */
public final class ActionReceiver extends BroadcastReceiver {
	final MainActivity activity;

	ActionReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
