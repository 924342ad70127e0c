package com.galnovik.camera.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shrinks a view from full size to nothing around a fixed point.
 */
public class CenterScaleAnimation extends Animation {
	private final float centerX;
	private final float centerY;

	public CenterScaleAnimation(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float scale = 1.0f - interpolatedTime;
		t.getMatrix().setScale(scale, scale, centerX, centerY);
	}
}
