package com.galnovik.camera.views;

final class PreviewTransitionRunnable implements Runnable {
    final GLCameraPreview preview;
    final int direction;

    PreviewTransitionRunnable(GLCameraPreview preview, int direction) {
        this.preview = preview;
        this.direction = direction;
    }

    @Override
    public final void run() {

        // The renderer gets the page before the draw is scheduled, and the state is remembered
        // before it is set to -1.
        preview.renderer.setFilterPage(preview.filterPage);
        preview.captureNewPage();
        preview.rememberState();
        preview.setState(-1);
        // Directions other than 0 and 1 notify no callback.
        switch (direction) {
            case 0:
                preview.previewCallbacks.onFrameShow();

                break;

            case 1:
                preview.previewCallbacks.onFrameAnimate();

                break;
        }



    }
}
