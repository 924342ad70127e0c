package com.galnovik.camera.views;

import com.galnovik.camera.util.CameraManager;

/**
 * {@link Thread} that resets the drawing panel ring after a delay and
 * switches back to continuous focus.
 * 
 */
final class DrawingIdleThread extends Thread {

	/** The cancelled. */
	boolean cancelled;

	/** The delay millis. */
	long delayMillis;

	/** The view. */
	final DrawingView view;

	/**
	 * Instantiates a new drawing idle thread.
	 *
	 * @param panel the panel
	 */
	public DrawingIdleThread(DrawingView panel) {
		delayMillis = 0L;
		cancelled = false;
		view = panel;
		// The ring is held for 2000 ms before it resets.
		delayMillis = 2000L;
	}

	/**
	 * Cancel.
	 */
	public final void cancel() {
		cancelled = true;
		DrawingView.resetAnimating(view);
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		try {
			sleep(delayMillis);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		// A cancel during the wait skips both the reset and the switch back to continuous-picture
		// focus; cancel() resets the ring itself. An interrupt only ends the wait early.
		if (!cancelled) {
			DrawingView.resetAnimating(view);
			view.postInvalidate();
			CameraManager.setFocusMode("continuous-picture");
		}
	}
}
