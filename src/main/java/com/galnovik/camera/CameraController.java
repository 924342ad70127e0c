/*
 * Drives the camera screen's mode strip, filter page dots, filter grid and shutter, and tracks the
 * device orientation. init must run after the activity's layout is set, because it finds every
 * view through AppContextHolder.context cast to Activity, and the other view methods use those
 * lookups. The mode position and filter mode come from the EditorSettings singleton, so init and
 * onTouchUp both reselect whatever position it holds. Orientation events arrive only between
 * resumeSensors and onPause or release. The busy flag is only stored here for other classes to
 * read.
 */
package com.galnovik.camera;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.View;

import com.bluefay.b.i;
import com.galnovik.camera.util.CameraUtils;
import com.galnovik.camera.util.EditorSettings;
import com.galnovik.camera.views.CameraFilterChoiceGrideView;
import com.galnovik.camera.views.CameraScroller;
import com.galnovik.camera.views.FilterPageIndicator;

/**
 * Control state of the camera screen: the mode strip, the filter page dots, the shutter, the busy
 * flag and the device orientation.
 */
public final class CameraController extends OrientationEventListener {

	private CameraScroller modeScroller;
	private FilterPageIndicator pageIndicator;
	private CameraFilterChoiceGrideView filterGrid;
	private View shutterButton;
	/**
	 * Starts as ORIENTATION_UNKNOWN (-1) until the first known reading arrives.
	 */
	private int orientation = ORIENTATION_UNKNOWN;
	private boolean busy = false;

	/**
	 * OrientationEventListener needs a Context, so AppContextHolder.onCreate must have set the
	 * static context before this runs.
	 */
	public CameraController() {
		super(AppContextHolder.context);
	}

	public final void init() {
		Activity activity = (Activity) AppContextHolder.context;
		modeScroller = (CameraScroller) activity.findViewById(ViewIds.modeScroller);
		pageIndicator = (FilterPageIndicator) activity.findViewById(ViewIds.filterIndicator);
		filterGrid = (CameraFilterChoiceGrideView) activity.findViewById(ViewIds.filterGrid);
		shutterButton = activity.findViewById(ViewIds.shutterButton);
		setMode(EditorSettings.getInstance().getPosition());
	}

	public final void release() {
		disable();
	}

	public final void onStart() {
		showModeControls();
	}

	public final void onResume() {
		// Whatever state the screen paused in, resuming clears busy and turns the shutter back on.
		busy = false;
		setShutterEnabled(true);
	}

	public final void resumeSensors() {
		enable();
	}

	public final void onPause() {
		disable();
		// Clears the countdown lock so that mode swipes are not refused after the screen returns.
		LockState.getInstance().setLocked(false);
	}

	@Override
	public final void onOrientationChanged(int degrees) {
		// Unknown readings, such as a device lying flat, are skipped, so the last rounded value
		// stays; roundOrientation also gets the previous value.
		if (degrees != ORIENTATION_UNKNOWN) {
			orientation = CameraUtils.roundOrientation(degrees, orientation);
		}
	}

	/** The device orientation rounded to 0, 90, 180 or 270, 0 until it is known. */
	public final int getOrientation() {
		return orientation == ORIENTATION_UNKNOWN ? 0 : orientation;
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final void consumeTouch() {
		i.a("touch ignored while a picture is being taken");
	}

	/** Enables the shutter when a capture has come back, disables it while one is running. */
	public final void setShutterEnabled(boolean enabled) {
		shutterButton.setEnabled(enabled);
	}

	public final void setMode(int mode) {
		modeScroller.selectItem(mode);
		filterGrid.setMode(mode);
	}

	public final void onSwipeLeft() {
		modeScroller.scrollToPrevious();
	}

	public final void onSwipeRight() {
		modeScroller.scrollToNext();
	}

	public final void onFilterPageForward(int page) {
		pageIndicator.selectPageIndex(page);
	}

	public final void onFilterPageBack(int page) {
		pageIndicator.resetPageIndex(page);
	}

	public final void setFilterType(int type) {
		EditorSettings.getInstance().setFilterType(type);
	}

	/** Filter mode shows the page dots in place of the mode strip. */
	public final void showModeControls() {
		boolean filterMode = EditorSettings.getInstance().isFilterEnabled();
		modeScroller.setVisibility(filterMode ? View.INVISIBLE : View.VISIBLE);
		pageIndicator.setVisibility(filterMode ? View.VISIBLE : View.INVISIBLE);
		pageIndicator.syncWithPage();
	}

	public final void onTouchUp() {
		// After a touch ends, snaps the strip back to the stored position, whatever it was
		// scrolled to.
		modeScroller.selectItem(EditorSettings.getInstance().getPosition());
	}
}
