package com.galnovik.camera.util;

import android.hardware.Camera;
import android.view.MotionEvent;

import java.util.List;

/**
 * Holds the one open camera and its state for the whole screen.
 */
public final class CameraManager {

	private static Camera camera;
	private static int screenWidth, screenHeight;
	/** 0 for the first (back) camera, 1 for the second. */
	public static int cameraId = 0;
	public static int cameraOrientation = 0;
	public static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
	public static int maxZoom = 0;

	public static Camera getCamera() {
		return camera;
	}

	/**
	 * Opens camera cameraId unless one is open, restores the saved flash mode and starts
	 * continuous-picture focus. Returns null when the camera can't be opened.
	 */
	public static synchronized Camera open() {
		if (camera != null) {
			return camera;
		}
		try {
			Camera opened = Camera.open(cameraId);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			cameraOrientation = info.orientation;
			Camera.Parameters parameters = opened.getParameters();
			maxZoom = parameters.getMaxZoom();
			flashMode = PreferenceStore.getString("flashLightSate", flashMode);
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(flashMode)) {
				parameters.setFlashMode(flashMode);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			opened.setParameters(parameters);
			camera = opened;
		} catch (RuntimeException e) {
			com.bluefay.b.i.a(e);
		}
		return camera;
	}

	public static synchronized void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public static synchronized Camera openNextCamera() {
		release();
		cameraId = (cameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
		return open();
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * The supported preview size whose long-to-short ratio is nearest the screen's, the larger of
	 * equal ones, as {width, height}.
	 */
	public static int[] getBestPreviewSize() {
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		float screenRatio = (float) Math.max(screenWidth, screenHeight) / Math.max(1, Math.min(screenWidth, screenHeight));
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			float diff = Math.abs(ratio(size) - screenRatio) - Math.abs(ratio(best) - screenRatio);
			if (diff < -0.001f || (diff < 0.001f && size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		return new int[] { best.width, best.height };
	}

	private static float ratio(Camera.Size size) {
		return (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
	}

	/**
	 * The current preview size as the camera reports it, {width, height}; the screen's long and short
	 * sides when no camera is open.
	 */
	public static int[] getPreviewSizeArray() {
		if (camera == null) {
			return new int[] { Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight) };
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		return new int[] { size.width, size.height };
	}

	/** Largest first. */
	public static void sortSizes(List<Camera.Size> sizes) {
		sizes.sort((a, b) -> b.width * b.height - a.width * a.height);
	}

	public static void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public static void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * Applies the focus mode when the open camera supports it. Errors are only logged, since this
	 * also runs from the focus ring's thread.
	 */
	public static synchronized void setFocusMode(String mode) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFocusModes();
			if (modes != null && modes.contains(mode)) {
				parameters.setFocusMode(mode);
				camera.setParameters(parameters);
			}
		} catch (RuntimeException e) {
			com.bluefay.b.i.a(e);
		}
	}

	/** True when auto focus is supported and is not the current mode. */
	public static boolean needsAutoFocusMode(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
				&& !Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode());
	}

	public static boolean isCameraReady(Camera camera) {
		return camera != null && camera == CameraManager.camera;
	}

	/** Distance in pixels between the first two fingers, 0 with fewer than two. */
	public static int getFingerDistance(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		return (int) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
