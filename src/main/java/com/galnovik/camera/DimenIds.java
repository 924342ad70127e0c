/*
 * Dimension resource ids for the top inset, bottom bar height, grid line width and status icon
 * margin.
 */
package com.galnovik.camera;

// Dimension resource ids.
public final class DimenIds {
    public static final int top_inset = R.dimen.top_inset;
    public static final int bottomBarHeight = R.dimen.bottomBarHeight;
    public static final int grid_line_width = R.dimen.grid_line_width;
    public static final int statusIconMargin = R.dimen.statusIconMargin;
}
