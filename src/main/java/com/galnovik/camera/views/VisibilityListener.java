package com.galnovik.camera.views;

/**
 * The Interface VisibilityListener.
 */
public interface VisibilityListener {

	/**
	 * On open.
	 */
	public void onOpen();

	/**
	 * On close.
	 */
	public void onClose();
}
