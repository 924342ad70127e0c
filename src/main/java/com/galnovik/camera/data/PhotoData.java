/*
 * Holds one capture for MediaSaveService.write: the JPEG bytes, the device and camera orientations
 * that are added for rotation, the filter page and index, the crop mode and the file name. Only
 * outputUri can change after construction; once set, write sends the picture there instead of to a
 * file.
 */
package com.galnovik.camera.data;

import android.net.Uri;

/**
 * A captured picture and how to save it.
 */
public final class PhotoData {
	public final int orientation;
	public final int cameraOrientation;
	public final int filterType;
	public final int pageNum;
	public final byte[] data;
	/** 0 keeps the whole picture, 1 crops it square. */
	public final int saveMode;
	public final String fileName;
	public Uri outputUri;

	public PhotoData(int orientation, int cameraOrientation, int filterType, int pageNum, byte[] data, int saveMode,
			String fileName) {
		this.orientation = orientation;
		this.cameraOrientation = cameraOrientation;
		this.filterType = filterType;
		this.pageNum = pageNum;
		this.data = data;
		this.saveMode = saveMode;
		this.fileName = fileName;
	}

	public final void setOutputUri(Uri outputUri) {
		this.outputUri = outputUri;
	}
}
