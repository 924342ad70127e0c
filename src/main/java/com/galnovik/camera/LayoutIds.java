/*
 * Layout resource ids for the main screen, the preview, the status slide bar and the toast.
 */
package com.galnovik.camera;

// Layout resource ids.
public final class LayoutIds {
    public static final int cameraMain = R.layout.camera_main;
    public static final int camera_preview = R.layout.camera_preview;
    public static final int statusSlideBar = R.layout.status_slide_bar;
    public static final int toast_layout = R.layout.toast_layout;
}
