package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Focus indicator image; reset stops its animation and hides it.
 */
public class AnimationFocusImageView extends ImageView {

	public AnimationFocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void reset() {
		clearAnimation();
		setVisibility(INVISIBLE);
	}
}
