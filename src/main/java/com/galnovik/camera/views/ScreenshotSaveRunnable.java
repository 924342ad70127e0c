/*
 * Captures the visible preview region from the current GL surface, keeps it in screenshotBitmap,
 * saves it under fileName and hands a small thumbnail to the CaptureRequest. It acts only in state
 * 1 or 101. In any other state it does nothing and the callback is never called.
 */
package com.galnovik.camera.views;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galnovik.camera.DimenIds;
import com.galnovik.camera.util.ImageUtils;
import com.galnovik.camera.check.CaptureRequest;

import java.nio.ShortBuffer;

final class ScreenshotSaveRunnable implements Runnable {
    final GLCameraPreview preview;
    final String fileName;
    final CaptureRequest callback;

    ScreenshotSaveRunnable(GLCameraPreview preview, String fileName, CaptureRequest callback) {
        this.preview = preview;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void run() {



        if (preview.state == 1 || preview.state == 101) {
            // The previous capture is released before a new one is read.
            if (preview.screenshotBitmap != null) {
                preview.screenshotBitmap.recycle();
                preview.screenshotBitmap = null;
            }
            int x = preview.offsetX;
            int y = preview.offsetY;
            int width = preview.previewWidth;
            int height = preview.previewHeight;

            // 方形模式只截取预览中的正方形区域
            if (preview.state == 101) {
                // For a 3:4 preview the square is centred: width 1080 and height 1440 give y =
                // offsetY + 180. Any other aspect moves the square up from the bottom edge by
                // surfaceWidth/6, the square's own height and the bottom bar's height.
                y = (float) preview.previewWidth / preview.previewHeight == 0.75f ? preview.offsetY + (preview.previewHeight - preview.previewWidth) / 2 : (preview.offsetY + preview.previewHeight - ((int) (preview.surfaceWidth * 0.166667f)) - preview.previewWidth) - ((int) preview.context.getResources().getDimension(DimenIds.bottomBarHeight));
                height = preview.previewWidth;
            }

            preview.pixelBuffer = ShortBuffer.allocate(width * height);
            preview.pixelBuffer.position(0);
            GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, preview.pixelBuffer);
            preview.screenshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            preview.screenshotBitmap.copyPixelsFromBuffer(preview.pixelBuffer);


            // Integer division to one eighth: 1080x1080 becomes 135x135. A side under 8 px would
            // become 0, which createScaledBitmap rejects.
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(preview.screenshotBitmap, preview.screenshotBitmap.getWidth() / 8, preview.screenshotBitmap.getHeight() / 8, true);
            Bitmap thumbnail = ImageUtils.createThumbnail(bitmapScaled);
            // The full-size bitmap is saved before the callback, so the file exists when the
            // thumbnail is delivered.
            preview.saveBitmap(preview.screenshotBitmap, fileName);
            com.bluefay.b.i.a("cached bitmap screenshot saved");
            callback.onThumbnailReady(thumbnail, fileName);
        }

    }
}
