package com.galnovik.camera.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public final class FocusRectUtil {

	/**
	 * A square a fifth of the shorter view side, times factor, centred on the touch and kept inside
	 * the view, mapped through matrix into the camera's -1000..1000 area space.
	 */
	public static Rect calculateFocusRect(int x, int y, float factor, int height, int width, Matrix matrix) {
		int size = (int) (Math.min(width, height) / 5 * factor);
		int left = clamp(x - size / 2, 0, width - size);
		int top = clamp(y - size / 2, 0, height - size);
		RectF rect = new RectF(left, top, left + size, top + size);
		matrix.mapRect(rect);
		return new Rect(clamp(Math.round(rect.left), -1000, 1000), clamp(Math.round(rect.top), -1000, 1000),
				clamp(Math.round(rect.right), -1000, 1000), clamp(Math.round(rect.bottom), -1000, 1000));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
