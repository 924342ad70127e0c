package com.galnovik.camera;

// Raw sound resource ids.
public final class SoundIds {
    public static final int shutter = R.raw.shutter;
}
