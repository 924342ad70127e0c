package com.galnovik.camera.views;

/**
 * Preview marker interface
 */
public interface PreviewMarker {
}
