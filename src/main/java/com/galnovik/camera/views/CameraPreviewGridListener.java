package com.galnovik.camera.views;

/**
 * {@link ActionListener} that forwards hide events of a
 * {@link CameraPreview} to its visibility listener.
 */
final class CameraPreviewGridListener implements ActionListener {

	/** The preview. */
	final CameraPreview preview;

	/**
	 * Instantiates a new camera preview grid listener.
	 *
	 * @param preview the preview
	 */
	CameraPreviewGridListener(CameraPreview preview) {
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.ActionListener#onShow()
	 */
	@Override
	public final void onShow() {
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.ActionListener#onHide()
	 */
	@Override
	public final void onHide() {
		// Hiding opens the secondary listener; secondaryListener must be non-null here.
		preview.secondaryListener.onOpen();
	}
}
