package com.galnovik.camera.views;

final class PreviewModeRunnable1 implements Runnable {
    final GLCameraPreview preview;
    final int mode;

    PreviewModeRunnable1(GLCameraPreview preview, int mode) {
        this.preview = preview;
        this.mode = mode;
    }

    @Override
    public final void run() {
        preview.dismissIdleState();
        // Uses the same mapping as PreviewModeRunnable0 (mode 0 gives 1, mode 1 gives 0); only the
        // layout change index differs.
        if (mode == 0) {
            preview.frameCounter = 1;
        } else if (mode == 1) {
            preview.frameCounter = 0;
        }
        preview.scheduleLayoutChange(1);

    }
}
