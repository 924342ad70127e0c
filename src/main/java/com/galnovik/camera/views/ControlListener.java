package com.galnovik.camera.views;

/**
 * The listener interface for receiving preview and shot events.
 */
public interface ControlListener {

	/**
	 * On preview start.
	 */
	public void onPreviewStart();

	/**
	 * On preview stop.
	 */
	public void onPreviewStop();

	/**
	 * On shot start.
	 */
	public void onShotStart();

	/**
	 * On shot end.
	 */
	public void onShotEnd();
}
