package com.galnovik.camera.views;

/**
 * The listener interface for receiving transition events.
 */
public interface TransitionListener {

	/**
	 * On enter.
	 */
	public void onEnter();

	/**
	 * On exit.
	 */
	public void onExit();
}
