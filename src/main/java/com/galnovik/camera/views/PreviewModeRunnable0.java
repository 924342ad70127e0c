package com.galnovik.camera.views;

final class PreviewModeRunnable0 implements Runnable {
    final GLCameraPreview preview;
    final int mode;

    PreviewModeRunnable0(GLCameraPreview preview, int mode) {
        this.preview = preview;
        this.mode = mode;
    }

    @Override
    public final void run() {

        preview.dismissIdleState();
        // Mode 0 sets frameCounter to 1 and mode 1 sets it to 0. Any other mode leaves it
        // unchanged.
        if (mode == 0) {
            preview.frameCounter = 1;
        } else if (mode == 1) {
            preview.frameCounter = 0;
        }
        preview.scheduleLayoutChange(0);



    }
}
