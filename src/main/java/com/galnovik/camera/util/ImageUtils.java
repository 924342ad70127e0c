package com.galnovik.camera.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers. */
public final class ImageUtils {

    private ImageUtils() {
    }

    // The centred square of a bitmap read back from GL, turned the right way up (GL gives the bottom
    // row first).
    public static Bitmap createThumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Matrix flip = new Matrix();
        flip.setScale(1f, -1f);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side, flip, false);
    }
}
