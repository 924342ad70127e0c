/*
 * Connects the camera screen's five controls to one click handler that forwards actions to the
 * ControlListener given by setControlListener. init must run before any click or release, because
 * it looks up the count-down view and buttons those paths use. With a timer set, the shutter sets
 * the shared LockState lock and starts the count down; onCountFinished clears the lock and hands
 * the event to the activity, which must itself implement CountDownCallback or the cast fails. The
 * flash button steps through the camera's supported modes and keeps the choice in CameraManager
 * and PreferenceStore.
 */
package com.galnovik.camera.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galnovik.camera.CameraApplication;
import com.galnovik.camera.LockState;
import com.galnovik.camera.ViewIds;
import com.galnovik.camera.views.CountDownCallback;
import com.galnovik.camera.views.CountDownView;

import java.io.File;
import java.util.List;

/**
 * Binds the controls of the camera screen (shutter, timer, filter, flash and thumbnail) to its
 * control listener, and runs the timer's count down.
 */
public final class ActivityHelper implements View.OnClickListener, CountDownCallback {

	private final Activity activity;
	private ControlListener listener;
	private CountDownView countDown;
	private TextView flashButton;
	private TextView timerButton;
	/** 0 (no timer), 3 or 5 seconds. */
	private int timerSeconds = 0;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public final void setControlListener(ControlListener listener) {
		this.listener = listener;
	}

	public final void init() {
		countDown = (CountDownView) activity.findViewById(ViewIds.countDown);
		countDown.setCountDownListener(this);
		flashButton = (TextView) activity.findViewById(ViewIds.flashButton);
		timerButton = (TextView) activity.findViewById(ViewIds.timerButton);
		flashButton.setText(CameraManager.flashMode);
		int[] controls = { ViewIds.shutterButton, ViewIds.timerButton, ViewIds.iconButton, ViewIds.flashButton,
				ViewIds.thumbnailButton };
		for (int id : controls) {
			activity.findViewById(id).setOnClickListener(this);
		}
	}

	public final void release() {
		countDown.stopCountDown();
		LockState.getInstance().setLocked(false);
	}

	@Override
	public final void onClick(View view) {
		// Clicks that arrive before setControlListener are ignored.
		if (listener == null) {
			return;
		}
		int id = view.getId();
		if (id == ViewIds.shutterButton) {
			// A press while counting cancels the count.
			if (LockState.getInstance().isLocked()) {
				// release stops the count down and clears the lock, so the next press is handled
				// as a fresh shutter press.
				release();
				listener.resetTakingPicture();
			} else if (timerSeconds > 0) {
				LockState.getInstance().setLocked(true);
				countDown.setCountState(timerSeconds, false);
				countDown.startCountDown();
			} else {
				listener.onTakePhoto();
			}
		} else if (id == ViewIds.timerButton) {
			// Cycles 0 -> 3 -> 5 -> 0; any other value returns to 0.
			timerSeconds = timerSeconds == 0 ? 3 : timerSeconds == 3 ? 5 : 0;
			timerButton.setText(timerSeconds == 0 ? "Timer" : timerSeconds + " s");
			countDown.setCountState(timerSeconds, true);
		} else if (id == ViewIds.iconButton) {
			listener.toggleFilterMode();
		} else if (id == ViewIds.flashButton) {
			stepFlashMode();
		} else if (id == ViewIds.thumbnailButton && CameraApplication.getLastFileName() != null) {
			File file = new File(CameraUtils.getSaveDirectory(), CameraApplication.getLastFileName());
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*"));
			} catch (ActivityNotFoundException e) {
				com.bluefay.b.i.a(e);
			}
		}
	}

	/** Steps to the next flash mode the camera supports, applies it and keeps it. */
	private void stepFlashMode() {
		Camera camera = CameraManager.getCamera();
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || modes.isEmpty()) {
			return;
		}
		// For modes [off, on, auto] with "auto" current: index 2, (2 + 1) % 3 = 0, so "off". A
		// current mode missing from the list gives index -1, which picks the first mode.
		String mode = modes.get((modes.indexOf(CameraManager.flashMode) + 1) % modes.size());
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
		CameraManager.flashMode = mode;
		// CameraManager.open reads this key back to restore the mode when the camera is reopened.
		PreferenceStore.putString("flashLightSate", mode);
		flashButton.setText(mode);
	}

	@Override
	public final void onCountFinished() {
		LockState.getInstance().setLocked(false);
		((CountDownCallback) activity).onCountFinished();
	}
}
