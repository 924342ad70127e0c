/*
 * Renders one final frame in the layout stored in previousState, reads the whole surface back into
 * frameBitmap, then returns the surface to normal drawing. Each branch first draws the camera
 * texture into frameBuffer through a full-preview viewport. It then draws filtered output from
 * frameBuffer into a second viewport placed for that layout. All state lives in shared
 * GLCameraPreview fields. GLES20 calls need the preview's GL context to be current, so this must
 * run on that context's thread. After the readback it calls previewCallbacks twice: once when the
 * bitmap is ready, and once after clearing and redrawPreview.
 */
package com.galnovik.camera.views;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galnovik.camera.DimenIds;
import com.galnovik.camera.render.RenderHelper;

import java.nio.ShortBuffer;

final class GLPreviewDrawRunnable implements Runnable {
    final GLCameraPreview preview;

    GLPreviewDrawRunnable(GLCameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {


        // State 1 draws the full rectangle with the selected filter. State 101 draws a square,
        // 1001 a rectangle locked to filter 4, 2 a 3x3 grid of 3:4 cells, and 102 a 3x3 grid of
        // squares. Any other state draws nothing before the readback.
        if (preview.previousState == 1) {
            GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawCameraFrame(preview.cameraTextures[0], preview.frameBuffer, preview.textureMatrix);
            GLES20.glViewport(0 + preview.offsetX, 0 + preview.offsetY, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawFilter(preview.frameBuffer, preview.rectVertices, preview.highlightIndex);

        } else if (preview.previousState == 101) {
            GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawCameraFrame(preview.cameraTextures[0], preview.frameBuffer, preview.textureMatrix);
            // GL viewport y counts up from the bottom. Example: surfaceHeight 1920, previewWidth
            // 1080 and a 200 px bottom bar give y = 1920 - 1260 - 200 = 460, with a 1080 px square
            // on top of it.
            GLES20.glViewport(0 + preview.offsetX, (int) (preview.surfaceHeight - 7.0f * preview.previewWidth / 6.0f - preview.context.getResources().getDimension(DimenIds.bottomBarHeight)), preview.previewWidth, preview.previewWidth);
            preview.renderer.drawFilter(preview.frameBuffer, preview.squareVertices, preview.highlightIndex);

        } else if (preview.previousState == 1001) {
            GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawCameraFrame(preview.cameraTextures[0], preview.frameBuffer, preview.textureMatrix);
            GLES20.glViewport(0 + preview.offsetX, 0 + preview.offsetY, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawFilter(preview.frameBuffer, preview.rectVertices, 4);


        } else if (preview.previousState == 2) {
            GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawCameraFrame(preview.cameraTextures[0], preview.frameBuffer, preview.textureMatrix);
            // Each cell draws filter i. Example with 10 dp = 30 px: cells are 300x400 px, and for
            // previewWidth 1080, startX = (1080 - 900 - 60) / 2 = 60 and startY = (1440 - 1200 -
            // 60) / 2 = 90. Because row = 2 - i/3, cell 0 lands at y = 90 + 2 * 430 = 950, so the
            // cells fill left to right from the top row down.
            for (int i = 0; i < 9; i++) {

                int padding = Math.round(preview.dpToPixels(10.0f));
                int width = Math.round(preview.dpToPixels(100.0f));
                int height = Math.round(preview.dpToPixels(133.33333f));
                int startX = Math.round((preview.previewWidth - (width * 3) - (padding * 2)) / 2.0f);
                int startY = Math.round((preview.previewWidth * 4.0f / 3.0f - (height * 3) - (padding * 2)) / 2.0f);
                GLES20.glViewport(startX + ((i % 3) * (width + padding)) + preview.offsetX, startY + ((2 - i / 3) * (height + padding)) + preview.gridOffsetY, width, height);
                preview.renderer.drawFilter(preview.frameBuffer, preview.gridVertices, i);


            }

        } else if (preview.previousState == 102) {
            GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawCameraFrame(preview.cameraTextures[0], preview.frameBuffer, preview.textureMatrix);
            for (int i = 0; i < 9; i++) {

                int padding = Math.round(preview.dpToPixels(10.0f));
                int width = Math.round(preview.dpToPixels(100.0f));
                int height = Math.round(preview.dpToPixels(100.0f));
                int startX = Math.round((preview.previewWidth - (width * 3) - (padding * 2)) / 2.0f);
                int startY = Math.round((preview.previewWidth * 4.0f / 3.0f - (height * 3) - (padding * 2)) / 2.0f);
                GLES20.glViewport(startX + ((i % 3) * (width + padding)) + preview.offsetX, startY + ((2 - i / 3) * (height + padding)) + preview.gridOffsetY, width, height);
                preview.renderer.drawFilter(preview.frameBuffer, preview.squareVertices, i);

            }

        }
        /**
         * 释放内存
         */
        if (preview.frameBitmap != null) {
            // The previous frame's bitmap is released before it is replaced, so only one is held
            // at a time.
            preview.frameBitmap.recycle();
            preview.frameBitmap = null;
        }
        // RGB 5-6-5 packs a pixel into one short, so the buffer needs exactly width * height
        // entries.
        preview.pixelBuffer = ShortBuffer.allocate(preview.surfaceWidth * preview.surfaceHeight);
        preview.pixelBuffer.position(0);
        GLES20.glReadPixels(0, 0, preview.surfaceWidth, preview.surfaceHeight, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, preview.pixelBuffer);
        preview.frameBitmap = Bitmap.createBitmap(preview.surfaceWidth, preview.surfaceHeight, Bitmap.Config.RGB_565);
        preview.frameBitmap.copyPixelsFromBuffer(preview.pixelBuffer);
        preview.previewCallbacks.onThumbnailReady();
        // Clearing and redrawing after the readback keeps the captured layout from staying on
        // screen.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        preview.redrawPreview();
        preview.previewCallbacks.onShutterReset();
        // The viewport size is reset only when the two aspects differ.
        if (preview.firstAspect != preview.secondAspect) {
            RenderHelper.setViewportSize(preview.previewWidth, preview.previewHeight);
        }

    }
}
