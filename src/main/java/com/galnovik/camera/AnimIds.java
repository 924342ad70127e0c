/*
 * Status bar show and hide animation resource ids, as constants.
 */
package com.galnovik.camera;

// Animation resource ids.
public final class AnimIds {
    public static final int statusBarShow = R.anim.status_bar_show;
    public static final int statusBarHide = R.anim.status_bar_hide;
}
