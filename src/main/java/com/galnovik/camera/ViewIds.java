/*
 * View id constants of the camera layouts, looked up with findViewById by the screen and its
 * helpers. The ids cover the preview and GL surface, focus and countdown views, the filter grid
 * and pages, the mode strip, the bottom bar with its thumbnail and shutter, the status bar and the
 * toast text.
 */
package com.galnovik.camera;

// View ids of the layouts.
public final class ViewIds {
    public static final int preview = R.id.preview;
    public static final int drawingView = R.id.drawingView;
    public static final int filterGrid = R.id.filterGrid;
    public static final int focusImage = R.id.focusImage;
    public static final int countDown = R.id.countDown;
    public static final int flashButton = R.id.flashButton;
    public static final int timerButton = R.id.timerButton;
    /**
     * CameraController casts this to FilterPageIndicator and swaps its visibility with the mode
     * strip's in filter mode.
     */
    public static final int filterIndicator = R.id.filterIndicator;
    public static final int filterIndicatorLeft = R.id.filterIndicatorLeft;
    public static final int filterIndicatorRight = R.id.filterIndicatorRight;
    /**
     * CameraController casts this to CameraScroller and selects modes and scrolls on it.
     */
    public static final int modeScroller = R.id.modeScroller;
    /**
     * SaveCompleteListener and PreviewTouchListener cast this to BottomView to set the thumbnail.
     */
    public static final int bottomView = R.id.bottomView;
    public static final int thumbnail = R.id.thumbnail;
    public static final int thumbnailButton = R.id.thumbnailButton;
    /**
     * CameraController enables and disables this view around captures.
     */
    public static final int shutterButton = R.id.shutterButton;
    public static final int iconButton = R.id.iconButton;
    public static final int gl_preview = R.id.gl_preview;
    public static final int top_image = R.id.top_image;
    public static final int bottom_image = R.id.bottom_image;
    public static final int left_clip_view = R.id.left_clip_view;
    public static final int right_clip_view = R.id.right_clip_view;
    public static final int thumbnail_view = R.id.thumbnail_view;
    public static final int filter_page = R.id.filter_page;
    public static final int filterSlideImage = R.id.filterSlideImage;
    public static final int filterFadeImage = R.id.filterFadeImage;
    public static final int confactor_view = R.id.confactor_view;
    public static final int statusTitle = R.id.statusTitle;
    public static final int statusIcon = R.id.statusIcon;
    public static final int statusLeftButton = R.id.statusLeftButton;
    public static final int statusRightButton = R.id.statusRightButton;
    public static final int toast_text = R.id.toast_text;
}
