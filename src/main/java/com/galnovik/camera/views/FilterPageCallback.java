package com.galnovik.camera.views;

/**
 * Call backs of a filter page {@link FilterPageView} animation
 * 
 */
public interface FilterPageCallback {

	/**
	 * Called when the filter page animation starts.
	 */
	public void onStart();

	/**
	 * Called when the filter page animation ends.
	 */
	public void onFinish();
}
