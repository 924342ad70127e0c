/*
 * Stores the bound MediaSaveService on the screen when it connects, and clears it on disconnect.
 */
package com.galnovik.camera;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the screen's reference to the bound save service.
 */
final class MediaServiceConnection implements ServiceConnection {
	final MainActivity activity;

	MediaServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// A binder that is not this service's LocalBinder leaves mediaService null, just as a
		// disconnect does.
		activity.mediaService = binder instanceof MediaSaveService.LocalBinder
				? ((MediaSaveService.LocalBinder) binder).getService() : null;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.mediaService = null;
	}
}
