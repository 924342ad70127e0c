package com.galnovik.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of the preview that scales into (direction 0) or out of (1) a filter grid cell; the picture
 * keeps its top edge while shrinking and its bottom edge while growing. The layout flips the view
 * (the picture is read back from GL bottom row first), so FIT_END is the top edge on screen.
 */
public class ClipImageView extends ImageView {

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setClipDirection(int direction) {
		setScaleType(direction == 0 ? ScaleType.FIT_END : ScaleType.FIT_START);
	}
}
