package com.galnovik.camera.views;

/** What GLCameraPreview reports from its GL thread to the views around it (CameraPreviewActionHandler). */
public interface PreviewActionCallback {

    // A state 4/5/103/104 snapshot (snapshotBitmap) is ready: start the clip animation.
    void onClipStart();

    // The stopped preview was read back: show snapshotBitmap as the thumbnail, or restore the state.
    void onThumbnailReady();

    // The mode animation is over: end the clip animation.
    void onClipEnd();

    // Scale the thumbnail view away.
    void onThumbnailAnimate();

    // The preview is drawn again: reset the top and bottom images.
    void onShutterReset();

    // The new filter page (frameBitmap) slides in forward.
    void onFrameShow();

    // The new filter page (frameBitmap) slides in backward.
    void onFrameAnimate();

    // The old filter page (snapshotBitmap) is ready for the slide view.
    void onCapturedShow();

    // The grid is drawn again: the filter page and its bitmaps can go.
    void onRelease();
}
