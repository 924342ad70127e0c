package com.galnovik.camera.views;

/**
 * {@link SlideListener} that relays slide events to the preview's handler.
 */
final class CameraPreviewZoomListener implements SlideListener {

	/** The preview. */
	final CameraPreview preview;

	/**
	 * Instantiates a new camera preview zoom listener.
	 *
	 * @param preview the preview
	 */
	CameraPreviewZoomListener(CameraPreview preview) {
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.SlideListener#onSlideStart()
	 */
	@Override
	public final void onSlideStart() {
		// Slide start shows confactorView and slide end hides it, through messages 8 and 7.
		preview.handler.sendEmptyMessage(8);
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.SlideListener#onSlide(float)
	 */
	@Override
	public final void onSlide(float value) {
		// Only stored here. It is read when message 8 is handled.
		preview.slideValue = value;
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.SlideListener#onSlideEnd()
	 */
	@Override
	public final void onSlideEnd() {
		preview.handler.sendEmptyMessage(7);
	}
}
