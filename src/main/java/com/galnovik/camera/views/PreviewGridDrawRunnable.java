/*
 * Draws the live 3x3 filter grid, with cell i showing filter i, using the same cell math as the
 * grid states of the capture draw. Unlike that capture draw it reads nothing back. It always ends
 * by calling previewCallbacks.onRelease, even when the mode matches neither branch.
 */
package com.galnovik.camera.views;

import android.opengl.GLES20;

final class PreviewGridDrawRunnable implements Runnable {
    final GLCameraPreview preview;

    PreviewGridDrawRunnable(GLCameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {

        // Must match states 2 and 102 in GLPreviewDrawRunnable. Mode 1 draws 3:4 cells from
        // gridVertices, mode 2 draws square cells from squareVertices, and other modes draw
        // nothing.
        if (preview.mode == 1) {

            // The first pass renders the camera texture into frameBuffer, and every cell then
            // samples that one buffer instead of the camera again.
            GLES20.glViewport(0, 0, preview.previewWidth, preview.previewHeight);
            preview.renderer.drawCameraFrame(preview.cameraTextures[0], preview.frameBuffer, preview.textureMatrix);
            for (int i = 0; i < 9; i++) {
                int padding = Math.round(preview.dpToPixels(10.0f));
                int width = Math.round(preview.dpToPixels(100.0f));
                int height = Math.round(preview.dpToPixels(133.33333f));
                // Three cells and two gaps are centred horizontally. Vertically they are centred
                // in a 3:4 area of height previewWidth * 4/3, measured from the bottom of the
                // surface.
                int startX = Math.round((preview.previewWidth - (width * 3) - (padding * 2)) / 2.0f);
                int startY = Math.round((preview.previewWidth * 4.0f / 3.0f - (height * 3) - (padding * 2)) / 2.0f);
                // Rows are reversed with 2 - i/3 because viewport y grows upward, which puts cells
                // 0 to 2 on the top row.
                GLES20.glViewport(startX + ((i % 3) * (width + padding)) + preview.offsetX, startY + ((2 - i / 3) * (height + padding)) + preview.gridOffsetY, width, height);
                preview.renderer.drawFilter(preview.frameBuffer, preview.gridVertices, i);


            }

        } else if (preview.mode == 2) {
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

        // The callback runs after both branches and after neither, so listeners are told on every
        // run.
        preview.previewCallbacks.onRelease();



    }
}
