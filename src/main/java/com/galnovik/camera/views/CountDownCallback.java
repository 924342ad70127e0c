package com.galnovik.camera.views;

/**
 * A callback of count down event
 *
 */
public interface CountDownCallback {

	/**
	 * Called on count finished
	 */
	public void onCountFinished();
}
