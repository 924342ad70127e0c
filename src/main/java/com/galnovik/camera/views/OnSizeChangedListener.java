package com.galnovik.camera.views;

/**
 * A listener for viewable area size changed
 */
public interface OnSizeChangedListener {

	/**
	 * Called on size changed
	 * @param l the new width
	 * @param t the new height
	 */
	void onSizeChanged(final int l, final int t);
}
