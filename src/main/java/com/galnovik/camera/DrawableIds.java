/*
 * Drawable resource ids for the five countdown digits, the default thumbnail and its mask, the
 * bottom bar icon and the status icon animation.
 */
package com.galnovik.camera;

// Drawable resource ids.
public final class DrawableIds {
    public static final int countdownOne = R.drawable.countdown_one;
    public static final int countdownTwo = R.drawable.countdown_two;
    public static final int countdownThree = R.drawable.countdown_three;
    public static final int countdownFour = R.drawable.countdown_four;
    public static final int countdownFive = R.drawable.countdown_five;
    public static final int thumbnailDefault = R.drawable.thumbnail_default;
    /**
     * SaveCompleteListener decodes this bitmap and passes it to CameraUtils.loadThumbnail with the
     * saved path.
     */
    public static final int thumbnailMask = R.drawable.thumbnail_mask;
    public static final int bottomViewIcon = R.drawable.bottom_view_icon;
    public static final int statusIconAnimation = R.drawable.status_icon_animation;
}
