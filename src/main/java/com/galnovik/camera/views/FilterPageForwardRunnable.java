package com.galnovik.camera.views;

final class FilterPageForwardRunnable implements Runnable {
    final GLCameraPreview preview;
    final int page;

    FilterPageForwardRunnable(GLCameraPreview preview, int page) {
        this.preview = preview;
        this.page = page;
    }

    @Override
    public final void run() {

        preview.captureOldPage();
        // Page 0 sets filterPage to 1 and page 1 sets it to 0. Any other page leaves it
        // unchanged.
        if (page == 0) {
            preview.filterPage = 1;
        } else if (page == 1) {
            preview.filterPage = 0;
        }
        preview.schedulePageTransition(0);



    }
}
