package com.galnovik.camera.views;

final class FilterPageBackRunnable implements Runnable {
    final GLCameraPreview preview;
    final int page;

    FilterPageBackRunnable(GLCameraPreview preview, int page) {
        this.preview = preview;
        this.page = page;
    }

    @Override
    public final void run() {
        preview.captureOldPage();
        // Uses the same mapping as FilterPageForwardRunnable (page 0 gives 1, page 1 gives 0);
        // only the transition direction differs.
        if (page == 0) {
            preview.filterPage = 1;
        } else if (page == 1) {
            preview.filterPage = 0;
        }
        preview.schedulePageTransition(1);

    }
}
