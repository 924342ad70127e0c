package com.galnovik.camera.check;

import android.graphics.Bitmap;

/**
 * Receives the thumbnail of a picture's filtered preview copy once it is saved.
 */
public interface CaptureRequest {
    void onThumbnailReady(Bitmap thumbnail, String fileName);
}
