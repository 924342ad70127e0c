/*
 * Color resource ids for grid lines and selected text.
 */
package com.galnovik.camera;

// Color resource ids.
public final class ColorIds {
    public static final int grid_line = R.color.grid_line;
    public static final int selected_text = R.color.selected_text;
}
