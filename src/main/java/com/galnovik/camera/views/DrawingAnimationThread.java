package com.galnovik.camera.views;

/**
 * Ring animation for the drawing panel to indicate camera is focusing
 * 
 */
final class DrawingAnimationThread extends Thread {

	/** The running. */
	volatile boolean running;

	/** The view. */
	final DrawingView view;

	/** The state. */
	int state;

	/**
	 * Instantiates a new drawing animation thread.
	 *
	 * @param panel the panel
	 */
	DrawingAnimationThread(DrawingView panel) {
		running = true;
		state = 0;
		view = panel;
	}

	/**
	 * Cancel.
	 */
	public final void cancel() {
		running = false;
		// Waits for the step in progress, so no two animators change the ring at once.
		try {
			join();
		} catch (InterruptedException e) {
		}
		if (view.idleThread != null) {
			view.idleThread.cancel();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		running = true;
		view.ringScale = view.ringScaleMax;
		// Every 20 ms the scale drops 0.03 until below 1.04, then rises 0.04 until above 1.12,
		// then drops 0.03 until it reaches ringScaleMin or cancel stops it.
		do {
			if (view.ringScale <= view.ringScaleMin || !running) {
				break;
			}
			try {
				sleep(20L);
				if (state == 0) {
					view.ringScale = view.ringScale - 0.03F;
					if (view.ringScale < 1.04F) {
						state = 1;
					}
				} else if (state == 1) {
					view.ringScale = view.ringScale + 0.04F;
					if (view.ringScale > 1.12F) {
						state = 2;
					}
				} else if (state == 2) {
					view.ringScale = view.ringScale - 0.03F;
				}
				view.postInvalidate();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} while (true);
		// The idle thread starts whether the loop ended by reaching the minimum or by cancel; cancel
		// waits for this and then cancels the idle thread, so it leaves the new ring alone.
		view.idleThread = new DrawingIdleThread(view);
		view.idleThread.start();
	}
}
