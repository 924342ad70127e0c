package com.galnovik.camera.views;

/**
 * Posts the preview actions to the preview's handler or forwards them to
 * its filter page.
 */
final class CameraPreviewActionHandler implements PreviewActionCallback {

	/** The preview. */
	final CameraPreview preview;

	/**
	 * Instantiates a new camera preview action handler.
	 *
	 * @param preview the preview
	 */
	CameraPreviewActionHandler(CameraPreview preview) {
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onClipStart()
	 */
	@Override
	public final void onClipStart() {
		// These codes must match the cases in CameraPreviewHandler; sending them leaves the view
		// changes to that handler.
		preview.handler.sendEmptyMessage(1);
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onThumbnailReady()
	 */
	@Override
	public final void onThumbnailReady() {
		preview.handler.sendEmptyMessage(2);
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onClipEnd()
	 */
	@Override
	public final void onClipEnd() {
		preview.handler.sendEmptyMessage(3);
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onThumbnailAnimate()
	 */
	@Override
	public final void onThumbnailAnimate() {
		preview.handler.sendEmptyMessage(4);
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onShutterReset()
	 */
	@Override
	public final void onShutterReset() {
		preview.handler.sendEmptyMessage(5);
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onFrameShow()
	 */
	@Override
	public final void onFrameShow() {
		// The frame and capture calls go straight to the filter page, not through the handler, and
		// do nothing when their bitmap is null.
		if (preview.glPreview.frameBitmap != null) {
			preview.filterPage.showSnapshot(preview.glPreview.frameBitmap);
		}
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onFrameAnimate()
	 */
	@Override
	public final void onFrameAnimate() {
		if (preview.glPreview.frameBitmap != null) {
			preview.filterPage.showAnimatedBitmap(preview.glPreview.frameBitmap);
		}
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onCapturedShow()
	 */
	@Override
	public final void onCapturedShow() {
		if (preview.glPreview.snapshotBitmap != null) {
			preview.filterPage.showBitmap(preview.glPreview.snapshotBitmap);
		}
	}

	/* (non-Javadoc)
	 * @see com.galnovik.camera.views.PreviewActionCallback#onRelease()
	 */
	@Override
	public final void onRelease() {
		// The filter page is cleared first. Then both bitmaps are recycled and nulled, so later
		// calls see null and skip them.
		preview.filterPage.clearPreview();
		if (preview.glPreview.frameBitmap != null) {
			preview.glPreview.frameBitmap.recycle();
			preview.glPreview.frameBitmap = null;
		}
		if (preview.glPreview.snapshotBitmap != null) {
			preview.glPreview.snapshotBitmap.recycle();
			preview.glPreview.snapshotBitmap = null;
		}
	}
}
