package com.galnovik.camera.views;

/**
 * {@link FilterPageCallback} that forwards filter page events of a
 * {@link CameraPreview} to its control listener.
 */
final class CameraPreviewCallbackAdapter implements FilterPageCallback {

	/** The preview. */
	final CameraPreview preview;

	/**
	 * Instantiates a new camera preview callback adapter.
	 *
	 * @param preview the preview
	 */
	CameraPreviewCallbackAdapter(CameraPreview preview) {
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.FilterPageCallback#onStart()
	 */
	@Override
	public final void onStart() {
		// primaryListener must be non-null here; it is called without a check.
		preview.primaryListener.onShotStart();
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.FilterPageCallback#onFinish()
	 */
	@Override
	public final void onFinish() {
		// The captured bitmap is recycled and nulled before the previous state is restored;
		// onShotEnd is reported last.
		if (preview.glPreview.snapshotBitmap != null) {
			preview.glPreview.snapshotBitmap.recycle();
			preview.glPreview.snapshotBitmap = null;
		}
		preview.glPreview.setState(preview.glPreview.getPreviousState());
		preview.glPreview.scheduleReset();
		preview.primaryListener.onShotEnd();
	}
}
