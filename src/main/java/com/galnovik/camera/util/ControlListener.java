package com.galnovik.camera.util;

/**
 * Actions of the camera screen that its controls and events call.
 */
public interface ControlListener {

	void setContinuousFocus(int type);

	void setConfactorVisible(boolean isFilterEnable);

	void toggleFilterMode();

	void takePhoto();

	void onTakePhoto();

	void hideFilterGrid();

	void resetTakingPicture();

	void saveStateAndReleaseCamera();

	void releaseCamera();
}
