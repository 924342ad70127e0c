/*
 * String resource ids for the exit, no-focus, not-ready and storage hints.
 */
package com.galnovik.camera;

// String resource ids.
public final class StringIds {
    public static final int exitHint = R.string.exitHint;
    public static final int noFocusHint = R.string.noFocusHint;
    public static final int notReadyHint = R.string.notReadyHint;
    public static final int storageHint = R.string.storageHint;
}
