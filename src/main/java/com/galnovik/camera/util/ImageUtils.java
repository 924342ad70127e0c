package com.galnovik.camera.util;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public final class ImageUtils {

    private ImageUtils() {
    }

    // The centred square of the bitmap (the bitmap itself when it is square and immutable).
    public static Bitmap createThumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }
}
