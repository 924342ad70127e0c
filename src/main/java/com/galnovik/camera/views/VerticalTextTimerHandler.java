package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;

/**
 * The Class VerticalTextTimerHandler.
 */
final class VerticalTextTimerHandler extends Handler {

	/** The text view. */
	final VerticalTextView textView;

	/**
	 * Instantiates a new vertical text timer handler.
	 *
	 * @param view The Vertical text view.
	 */
	VerticalTextTimerHandler(VerticalTextView view) {
		// The handler keeps a reference to the view, and the view's running flag decides whether
		// each tick is acted on.
		textView = view;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message message) {
		// Only message 0 counts as a tick. Ticks that arrive after running is cleared are dropped,
		// which also ends the rescheduling chain.
		if (message.what == 0 && textView.running) {
			textView.elapsedSeconds += 1L;
			textView.setText(textView.formatTime(textView.elapsedSeconds));
			textView.scheduleTick();
		}
	}
}
