package com.galnovik.camera.views;

final class PreviewTransitionRunnable implements Runnable {
    final GLCameraPreview preview;
    final int action;

    PreviewTransitionRunnable(GLCameraPreview preview, int action) {
        this.preview = preview;
        this.action = action;
    }

    @Override
    public final void run() {

        // The renderer gets the counter before the draw is scheduled, and the state is remembered
        // before it is set to -1.
        preview.renderer.setFrameCounter(preview.frameCounter);
        preview.scheduleFrameDraw();
        preview.rememberState();
        preview.setState(-1);
        // Actions other than 0 and 1 notify no callback.
        switch (action) {
            case 0:
                preview.previewCallbacks.onFrameShow();

                break;

            case 1:
                preview.previewCallbacks.onFrameAnimate();

                break;
        }



    }
}
