/*
 * Shows the countdown image for a setting of 3 or 5, fading it out over 800 ms when animated, and
 * drives ticks through a handler that receives this view. pendingState holds the chosen count and
 * currentState the one in use; setCountState sets both, while startCountDown and stopCountDown
 * copy pending into current and refresh the image. startCountDown sends the first tick, and
 * stopCountDown removes queued ticks and hides the view.
 */
package com.galnovik.camera.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.galnovik.camera.DrawableIds;

public class CountDownView extends ImageView {

    int pendingState = -1;

    CountDownCallback countDownListener;

    int currentState = -1;

    ObjectAnimator alphaAnimator;

    
    /**
     * What code of the tick message; each start removes queued ones before sending, so two starts
     * in a row leave one queued tick from here.
     */
    static final int tickMessage = 303;
    
    @SuppressLint("HandlerLeak")
	Handler tickHandler = new CountDownHandler(this);

	private void showImage(int backgroundResId) {
		setVisibility(View.VISIBLE);
		setImageResource(backgroundResId);
		// The animator is built once and restarted on every call, so alpha always runs from 1 to
		// 0.
		if (alphaAnimator == null) {
			alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1.0f, 0.0f });
			alphaAnimator.setDuration(800);
			alphaAnimator.setInterpolator(new AccelerateInterpolator());
		}
		alphaAnimator.start();
	}

    // Lets the tick handler show a fading count image.
    void showCountImage(int resId) {
        showImage(resId);
    }

    private void updateImageForState() {
        // Any value other than 3 or 5 leaves the current image unchanged.
        if (pendingState == 3) {
            setImageResource(DrawableIds.countdownThree);
        } else if (pendingState == 5) {
            setImageResource(DrawableIds.countdownFive);
        } 
    }

    public final void setCountState(int newState, boolean animated) {
        pendingState = newState;
        currentState = pendingState;
        if (currentState == 3) {
            if (animated) {
                showImage(DrawableIds.countdownThree);
            }
        } else if (currentState == 5) {
            if (animated) {
                showImage(DrawableIds.countdownFive);
            }
        }
    }

	public final void setCountDownListener(CountDownCallback listener) {
		// A null listener is ignored and the previous one is kept.
		if (listener != null) {
			this.countDownListener = listener;
		}
	}


    public final boolean hasStateChanged() {
        return currentState != pendingState;
    }

    public final void startCountDown() {
        tickHandler.removeMessages(tickMessage);
        currentState = pendingState;
        updateImageForState();
        setVisibility(View.VISIBLE);
        tickHandler.sendEmptyMessage(tickMessage);
    }

    public final void stopCountDown() {
        tickHandler.removeMessages(tickMessage);
        updateImageForState();
        currentState = pendingState;
        setVisibility(View.GONE);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
