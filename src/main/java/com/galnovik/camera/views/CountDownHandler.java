package com.galnovik.camera.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.camera.DrawableIds;

/**
 * A receiver to receive count down timer ticker to update the UI or finish the
 * count down
 *
 */
final class CountDownHandler extends Handler {

	/** The view. */
	final CountDownView view;

	/**
	 * Instantiates a new count down handler.
	 *
	 * @param view The Count down view.
	 */
	CountDownHandler(CountDownView view) {
		this.view = view;
	}

	/**
	 * Handle message.
	 *
	 * @param message the message
	 */
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case CountDownView.tickMessage:
			// State 0 ends the count: the view is hidden and currentState reloads from
			// pendingState. With a listener the chain stops; without one it decrements and
			// reschedules.
			if (view.currentState == 0) {
				view.setVisibility(View.INVISIBLE);
				if (view.countDownListener != null) {
					view.countDownListener.onCountFinished();
					view.tickHandler.removeMessages(CountDownView.tickMessage);
					view.currentState = view.pendingState;
					break;
				} else {
					view.currentState = view.pendingState;
				}
			} else if (view.currentState == 1) {
				view.showCountImage(DrawableIds.countdownOne);
			} else if (view.currentState == 3) {
				view.showCountImage(DrawableIds.countdownThree);
			} else if (view.currentState == 2) {
				view.showCountImage(DrawableIds.countdownTwo);
			} else if (view.currentState == 4) {
				view.showCountImage(DrawableIds.countdownFour);
			} else if (view.currentState == 5) {
				view.showCountImage(DrawableIds.countdownFive);
			} else {
				// States outside 0 to 5 show countdownOne.
				view.showCountImage(DrawableIds.countdownOne);
			}

			// Each tick shows the current digit, then steps down one second later, e.g. from 3: 3,
			// 2, 1, then finish.
			view.currentState--;
			view.tickHandler.sendEmptyMessageDelayed(CountDownView.tickMessage, 1000L);
			break;
		}
	}
}
