package com.galnovik.camera.views;

/**
 * {@link Runnable} that notifies the preview callbacks of a
 * {@link GLCameraPreview}.
 * 
 */
final class GLCameraPreviewRunnable implements Runnable {

	/** The preview. */
	final GLCameraPreview preview;

	/**
	 * Instantiates a new gL camera preview runnable.
	 *
	 * @param preview the preview
	 */
	GLCameraPreviewRunnable(GLCameraPreview preview) {
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// previewCallbacks is called without a null check, so it must be set before this runs.
		preview.previewCallbacks.onClipEnd();
	}
}
