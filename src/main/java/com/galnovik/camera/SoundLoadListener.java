/*
 * Logs the sample id and load status that SoundPool reports once the shutter sound has loaded.
 */
package com.galnovik.camera;

import android.media.SoundPool;

import com.bluefay.b.i;

/**
 * Reports when the shutter sound has loaded.
 */
final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final MainActivity activity;

	SoundLoadListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		i.a("shutter sound %d loaded with status %d", sampleId, status);
	}
}
