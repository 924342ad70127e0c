package com.galnovik.camera.util;

/** Numbers for the blur transition and for thumbnail decoding. */
public final class EffectUtils {

    private EffectUtils() {
    }

    // Blur radius for an animation step: step + 1, kept in RenderScript's 1..25.
    public static int blurRadius(int step) {
        return Math.max(1, Math.min(25, step + 1));
    }

    // The largest power of two not above the smaller scale, at least 1.
    public static int calculateInSampleSize(int scaleX, int scaleY) {
        int scale = Math.min(scaleX, scaleY);
        int size = 1;
        while (size * 2 <= scale) {
            size *= 2;
        }
        return size;
    }
}
