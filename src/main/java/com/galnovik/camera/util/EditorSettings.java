/*
 * Keeps editor filter state in one process-wide instance, with the filter list position stored
 * separately per launch mode. loadSettings must run before setPosition, because it is what sets
 * prefs; the other setters change memory only. Position reads and writes use lastPosition2 when
 * the host activity was launched for image capture and lastPosition otherwise, each under its own
 * key.
 */
package com.galnovik.camera.util;

import android.net.Uri;

import com.galnovik.camera.AppContextHolder;

/**
 * A process-wide holder for editor filter state. Only loadSettings reads from storage, and only
 * setPosition writes back to it.
 */
public final class EditorSettings {

	private static EditorSettings instance;
	private int filterType;
	private Uri uri;
	private String mimeType = "image/*";
	private PreferenceStore prefs;
	private boolean filterEnabled = false;
	private int filterPageNum;
	private int lastPosition;
	private int lastPosition2;

	private EditorSettings() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized EditorSettings getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new EditorSettings();
			return instance;
		}
	}

	public final void setFilterType(int type) {
		this.filterType = type;
	}
	

	public final void setUri(Uri uri) {
		this.uri = uri;
	}

	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final void setFilterEnabled(boolean enabled) {
		this.filterEnabled = enabled;
	}

	/**
	 * When keys are absent the defaults are position 1, filter type 4 and page 0.
	 */
	public final void loadSettings() {
		prefs = PreferenceStore.getInstance(AppContextHolder.context);
		lastPosition = prefs.getInt("lastPosition", 1);
		filterType = prefs.getInt("filterType", 4);
		filterPageNum = prefs.getInt("filterPageNum", 0);
		lastPosition2 = prefs.getInt("lastPosition2", 1);
	}

	public final void setPosition(int position) {
		if(CameraUtils.isImageCaptureIntent(AppContextHolder.context)){
			lastPosition2 = position;
			prefs.putInt("lastPosition2", position);
		}else{
			lastPosition = position;
			prefs.putInt("lastPosition", position);
		}
	}

	public final int getFilterType() {
		return filterType;
	}
	
	public final void setFilterPageNum(int filterPageNum) {
		this.filterPageNum = filterPageNum;
	}

	public final boolean isFilterEnabled() {
		return filterEnabled;
	}

	public final int getFilterPageNum() {
		return filterPageNum;
	}

	/**
	 * The field is chosen by the launch mode at call time, so a position set in one mode is not
	 * seen in the other.
	 */
	public final int getPosition() {
		if(CameraUtils.isImageCaptureIntent(AppContextHolder.context)){
			return lastPosition2;
		}else{
			return lastPosition;
		}
	}

}
