/*
 * Draws the camera preview onto an OpenGL surface. It fits the camera's preview size into the
 * surface and switches among a full-frame filtered preview, a square crop, grids of nine filter
 * thumbnails and blurred transitions between these layouts. onSurfaceChanged and switchCamera
 * compute the layout fields (previewWidth, previewHeight, offsetX, offsetY, gridOffsetY) that the
 * drawing paths read. handleCommand draws one frame for a state code within a display type.
 * Callers choose the next layout with setMode and then call requestCapture; handleCommand then
 * grabs a snapshot, moves to a transition state and blurs that snapshot for 500 ms before settling
 * on the new state. Other work, such as saving a screenshot or turning filter pages, is queued as
 * runnables to run before or after a draw, most of them only when the matching queue is empty.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.galnovik.camera.DimenIds;
import com.galnovik.camera.check.CaptureRequest;
import com.galnovik.camera.render.FrameRenderer;
import com.galnovik.camera.render.RenderHelper;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.EditorSettings;
import com.galnovik.camera.util.EffectUtils;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.util.TextureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraPreview extends BaseGLSurfaceView {
	private PreferenceStore settings;

	Context context;
	public int previewWidth;
	public int previewHeight;
	/**
	 * Lower-left corner of the preview in GL viewport coordinates, where y grows upward from the
	 * bottom of the surface.
	 */
	int offsetY = 0;
	int offsetX = 0;
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * Bottom edge of the area the 3x3 grids are laid out in. It equals offsetY when the preview
	 * fills the width, and otherwise sits previewWidth * 4/3 plus the bottom bar height below the
	 * surface's top.
	 */
	int gridOffsetY = 0;
	/**
	 * Target layout 0, 1 or 2. onSurfaceCreated maps these to display type 0, 1 or 2 with start
	 * states 1001, 1 and 101. The capture block in handleCommand compares this value with the
	 * current state to choose a transition.
	 */
	int mode = 0;
	/**
	 * Grid cell 0 to 8 whose filter the single-filter views use. The default 4 is the middle cell:
	 * 4 % 3 = 1 gives the middle column and floor(4 / 3) = 1 gives the middle row.
	 */
	int highlightIndex = 4;
	/**
	 * Filled by rememberState just before stopMode sets the state to -1, so redrawPreview can
	 * replay it.
	 */
	int previousState = 1;
	/**
	 * While true, states 4, 5, 103 and 104 neither draw nor take a snapshot.
	 */
	public boolean inputLocked = false;
	FrameRenderer renderer;
	ActionListener surfaceController;
	/**
	 * Set by requestCapture. handleCommand clears it after a frame in which the view is not
	 * paused.
	 */
	private boolean captureRequested = false;
	PreviewActionCallback previewCallbacks;
	private SlideListener compositionLine;

	/**
	 * Short side, long side and short/long ratio of the preview size chosen for camera id 1; the
	 * three fields below hold the same for id 0. onSurfaceChanged zeroes the set for the other
	 * camera, so the two ratios in switchCamera differ until both cameras have been sized.
	 */
	int firstShortSide = 0;
	int firstLongSide = 0;
	float firstAspect = 0f;
	int secondShortSide = 0;
	int secondLongSide = 0;
	float secondAspect = 0f;
	/**
	 * Short/long ratio of the camera sized last. switchCamera passes it to layoutPreview.
	 */
	public float previewAspect = 0f;
	/**
	 * previewWidth / previewHeight after layout. It is passed to the composition line when state
	 * 1001 turns into 1004.
	 */
	float aspectRatio = 0f;
	int pendingState = 0;

	public GLCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		renderer = new FrameRenderer(context);
		settings = PreferenceStore.getInstance(context);
	}

	/**
	 * Converts density-independent units with the display density; at density 3, 10 dp gives 30
	 * px.
	 */
	float dpToPixels(float dp) {
		return context.getResources().getDisplayMetrics().density * dp;
	}

	/**
	 * Stops the current preview, opens the next camera and binds it to this view's SurfaceTexture.
	 * It then picks a preview size, redoes the layout when the two cameras' ratios differ, hands
	 * the new layout to the base class and restarts the preview.
	 */
	void switchCamera() {
		Camera camera = CameraManager.getCamera();
		if (camera != null) {
			camera.stopPreview();
		}

		Camera newCamera;
		try {
			newCamera = CameraManager.openNextCamera();
		} catch (Exception e) {
			surfaceController.onShow();
			return;
		}

		// On success the controller gets onShow and then onHide. When opening fails it gets only
		// onShow and the method returns with the old preview still stopped.
		surfaceController.onShow();
		surfaceController.onHide();

		try {
			newCamera.setPreviewTexture(surfaceTexture);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Camera.Parameters parameters = newCamera.getParameters();

		int[] previewSize = null;
		if (mode == 0 || mode == 1 || mode == 2) {
			previewSize = CameraManager.getBestPreviewSize();
		}

		// The best size may come in either orientation, so the smaller value is taken as width and
		// the larger as height for the portrait layout.
		int bestPreviewSizeWidth = Math.min(previewSize[0], previewSize[1]);
		int bestPreviewSizeHeight = Math.max(previewSize[0], previewSize[1]);

		// The long side is passed as the camera's width, matching the landscape orientation in
		// which the camera reports sizes.
		parameters.setPreviewSize(bestPreviewSizeHeight, bestPreviewSizeWidth);

		if (CameraManager.cameraId == 1) {
			firstShortSide = bestPreviewSizeWidth;
			firstLongSide = bestPreviewSizeHeight;
			firstAspect = (float) firstShortSide / firstLongSide;
			previewAspect = firstAspect;
		} else if (CameraManager.cameraId == 0) {
			secondShortSide = bestPreviewSizeWidth;
			secondLongSide = bestPreviewSizeHeight;
			secondAspect = (float) secondShortSide / secondLongSide;
			previewAspect = secondAspect;
		}

		// When both cameras share the same ratio, the layout from the previous camera is kept
		// unchanged.
		if (secondAspect != firstAspect) {
			float surfaceAspect = (float) surfaceWidth / surfaceHeight;

			// Worked example with a 1080x1920 surface (0.5625) and a 720x960 preview (0.75): the
			// preview is relatively wider, so previewWidth = 1080 and previewHeight = 1080 * 960 /
			// 720 = 1440.
			if (previewAspect > surfaceAspect) {
				if (CameraManager.cameraId == 1) {
					previewWidth = surfaceWidth;
					previewHeight = surfaceWidth * firstLongSide / firstShortSide;
					offsetX = 0;
				} else if (CameraManager.cameraId == 0) {
					previewWidth = surfaceWidth;
					previewHeight = surfaceWidth * secondLongSide / secondShortSide;
					offsetX = 0;
				}

				// The preview sits at the top in screen terms, with a band the height of the
				// bottom bar above it, because GL y starts at the bottom. With a 150 px bar,
				// offsetY = 1920 - 1440 - 150 = 330.
				offsetY = surfaceHeight - previewHeight
						- (int) context.getResources().getDimension(DimenIds.bottomBarHeight);

			} else if (previewAspect < surfaceAspect) {
				// A relatively taller preview fills the height and is centred horizontally,
				// leaving equal side margins.
				if (CameraManager.cameraId == 1) {
					previewHeight = surfaceHeight;
					previewWidth = surfaceHeight * firstShortSide / firstLongSide;
					offsetX = (surfaceWidth - previewWidth) / 2;
					offsetY = 0;
				} else if (CameraManager.cameraId == 0) {
					previewHeight = surfaceHeight;
					previewWidth = surfaceHeight * secondShortSide / secondLongSide;
					offsetX = (surfaceWidth - previewWidth) / 2;
					offsetY = 0;
				}

			} else {
				// Equal ratios fill the whole surface with no offsets.
				previewWidth = surfaceWidth;
				previewHeight = surfaceHeight;
				offsetY = 0;
				offsetX = 0;
			}
			// The grid area follows the new layout as in onSurfaceChanged.
			gridOffsetY = previewAspect > surfaceAspect ? offsetY : (int) (surfaceHeight - previewWidth * 4f / 3f
					- (int) context.getResources().getDimension(DimenIds.bottomBarHeight));
		}

		aspectRatio = (float) previewWidth / previewHeight;

		// Fraction of the preview height taken by the bottom bar band plus a sixth of the width,
		// which is where the square crop begins. With the numbers above, (150 + 180) / 1440 ≈
		// 0.229.
		float offset = (context.getResources().getDimension(DimenIds.bottomBarHeight) + previewWidth / 6f)
				/ previewHeight;

		super.applyCameraMode(CameraManager.cameraId);
		super.layoutPreview(CameraManager.cameraId, previewAspect, offset);

		// The parameters, including the new preview size, are applied only after the layout has
		// been pushed to the base class, and the preview is restarted after that.
		newCamera.setParameters(parameters);

		if (newCamera != null) {
			newCamera.startPreview();
		}
	}

	/**
	 * Reads the whole surface as drawn into snapshotBitmap and tells the callbacks. Any previous
	 * bitmap is recycled first.
	 */
	void captureScreenshot() {
		if (snapshotBitmap != null) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}

		// RGB 565 uses one short per pixel, so a buffer of width * height shorts holds exactly one
		// frame; rows arrive bottom row first, as glReadPixels returns them.
		pixelBuffer = ShortBuffer.allocate(surfaceWidth * surfaceHeight);
		pixelBuffer.position(0);

		GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGB,
				GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

		snapshotBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
		snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);

		previewCallbacks.onCapturedShow();
	}

	/**
	 * Draws the nine-filter grid for the current mode and reads the full surface into gridBitmap.
	 * Mode 1 uses 100x133 dp cells and mode 2 uses 100x100 dp cells. The buffer is cleared
	 * afterwards, so the grid exists only in the bitmap. Any other mode reads back whatever is
	 * already in the buffer.
	 */
	void captureGridSnapshot() {
		if (mode == 1) {
			// The camera frame is first rendered into frameBuffer at preview size; each filter
			// cell then samples that buffer.
			GLES20.glViewport(0, 0, previewWidth, previewHeight);
			renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

			for (int i = 0; i < 9; i++) {
				int gap = Math.round(dpToPixels(10));
				int w = Math.round(dpToPixels(100));
				int h = Math.round(dpToPixels(100 * 4f / 3f));
				// Centres three cells and two gaps horizontally within the preview width, and
				// vertically within a previewWidth * 4/3 tall area. At density 2 and width 1080: w
				// = 200, gap = 20, h = 267, l = round(440 / 2) = 220, t = round(599 / 2) = 300.
				int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
				int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

				int left = l + (i % 3) * (w + gap);
				// Row index 2 - floor(i / 3) puts cells 0 to 2 in the highest row, since GL rows
				// count up from the bottom. With the numbers above, cell 0 lands at top = 300 + 2
				// * 287 = 874.
				int top = t + (2 - (int) Math.floor(i / 3f)) * (h + gap);

				GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
				renderer.drawFilter(frameBuffer, gridVertices, i);
			}
		} else if (mode == 2) {
			GLES20.glViewport(0, 0, previewWidth, previewHeight);
			renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

			for (int i = 0; i < 9; i++) {
				int gap = Math.round(dpToPixels(10));
				int w = Math.round(dpToPixels(100));
				int h = Math.round(dpToPixels(100));
				int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
				int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

				int left = l + (i % 3) * (w + gap);
				int top = t + (2 - (int) Math.floor(i / 3f)) * (h + gap);

				GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
				renderer.drawFilter(frameBuffer, squareVertices, i);
			}
		}

		// The previous grid bitmap is recycled before being replaced. captureNewPage clears this
		// field after taking ownership, so a bitmap it holds is never recycled here.
		if (gridBitmap != null) {
			gridBitmap.recycle();
			gridBitmap = null;
		}

		pixelBuffer = ShortBuffer.allocate(surfaceWidth * surfaceHeight);
		pixelBuffer.position(0);

		GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGB,
				GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

		gridBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
		gridBitmap.copyPixelsFromBuffer(pixelBuffer);

		// Clears the buffer after the read so the grid drawn for the snapshot is not left on
		// screen.
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	// Page switch, old page: the screen as drawn goes to the filter page's slide view.
	void captureOldPage() {
		captureScreenshot();
	}

	// Page switch, new page (already set on the renderer): its grid goes to the fade view.
	void captureNewPage() {
		captureGridSnapshot();
		// The old fade bitmap is released, then ownership of the new grid moves to frameBitmap.
		// Clearing gridBitmap keeps the next captureGridSnapshot from recycling the bitmap
		// frameBitmap now holds.
		if (frameBitmap != null) {
			frameBitmap.recycle();
		}
		frameBitmap = gridBitmap;
		gridBitmap = null;
	}

	// Draws the remembered state again after GLPreviewDrawRunnable cleared the screen.
	void redrawPreview() {
		handleCommand(getPreviousState(), displayMode);
	}

	public final void savePhoto(CaptureRequest request, String fileName) {
		// A save request is dropped while any after-draw task is still pending.
		if (postDrawQueue.isEmpty()) {
			runAfterDraw(new ScreenshotSaveRunnable(this, fileName, request));
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into the app's external cache directory. It then
	 * sets the EXIF orientation to a vertical flip, which tells viewers to flip the stored
	 * picture; GL reads in this class produce bitmaps bottom row first.
	 */
	protected final void saveBitmap(Bitmap bitmap, String fileName) {
		File directory = context.getExternalCacheDir();
		if (!directory.exists()) {
			directory.mkdirs();
		}

		File file = new File(directory, fileName);

		// try-with-resources closes the stream even if compress or flush throws.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();

			com.bluefay.b.i.a("save screenshot bitmap failed");
			// No EXIF for a file that was not written.
			return;
		} finally {
			// The finally block runs on the early return too, so screenshotBitmap is recycled and
			// cleared whether or not the write succeeded.
			screenshotBitmap.recycle();
			screenshotBitmap = null;
			System.gc();
		}

		String path = file.getAbsolutePath();

		try {
			ExifInterface exif = new ExifInterface(path);
			// Reopens the written file by path to add the orientation tag. A failure here leaves
			// the JPEG without the tag.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION,
					Integer.toString(ExifInterface.ORIENTATION_FLIP_VERTICAL));
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void setCompositionLine(SlideListener listener) {
		this.compositionLine = listener;
	}

	public final void setPreviewCallbacks(PreviewActionCallback callbacks) {
		previewCallbacks = callbacks;
	}

	public final void setSurfaceController(ActionListener controller) {
		this.surfaceController = controller;
	}

	public final int getPreviewWidth() {
		return previewWidth;
	}

	@Override
	protected final void applyCameraMode(int cameraId) {
		super.applyCameraMode(cameraId);
	}

	public final int getPreviewHeight() {
		return previewHeight;
	}

	@Override
	protected final void layoutPreview(int cameraId, float aspect, float offset) {
		super.layoutPreview(cameraId, aspect, offset);
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final int getOffsetX() {
		return offsetX;
	}

	/**
	 * Draws one frame for state code within display type. Type 1 is the full rectangle layout,
	 * type 2 the square layout and type 0 the layout entered with state 1001. Transition states
	 * end by calling setDisplayMode and setState, so later frames take the settled branch. After
	 * drawing, a pending capture request starts the next transition.
	 */
	@Override
	protected final void handleCommand(int code, int type) {
		if (type == 1) {

			switch (code) {
			case 1: {
				// Renders the camera texture into frameBuffer at preview size, then draws it
				// through the highlighted filter at the preview's place on the surface.
				GLES20.glViewport(0, 0, previewWidth, previewHeight);
				renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

				GLES20.glViewport(offsetX, offsetY, previewWidth, previewHeight);
				renderer.drawFilter(frameBuffer, rectVertices, highlightIndex);

				break;
			}
			case 2: {
				GLES20.glViewport(0, 0, previewWidth, previewHeight);
				renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

				for (int i = 0; i < 9; i++) {
					int gap = Math.round(dpToPixels(10));
					int w = Math.round(dpToPixels(100));
					int h = Math.round(dpToPixels(100 * 4f / 3f));
					int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
					int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

					int left = l + (i % 3) * (w + gap);
					int top = t + (2 - (int) Math.floor(i / 3f)) * (h + gap);

					GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
					renderer.drawFilter(frameBuffer, gridVertices, i);
				}
				break;
			}
			case 3: {

				// Elapsed time since animationStart, which the capture block set when it entered
				// this state, drives a 500 ms animation.
				animationNow = System.currentTimeMillis();
				animationElapsed = animationNow - animationStart;

				// blur in, hold, then blur out over 500 ms
				if (animationElapsed < 500) {

					if (snapshotBitmap != null) {

						// j counts 25 ms steps. Before 150 ms the radius index climbs from 1 to 6,
						// from 150 to 350 ms a radius of 8 is used directly, and from 350 to 500
						// ms the index falls from 21 - 14 = 7 to 21 - 19 = 2.
						int j = (int) animationElapsed / 25;

						if (animationElapsed < 150) {
							int radius = EffectUtils.blurRadius(1 + j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);

						} else if (animationElapsed < 350) {
							blurredBitmap = blur(snapshotBitmap, blurScript, 8);

						} else if (animationElapsed < 500) {
							int radius = EffectUtils.blurRadius(21 - j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);
						}

						// A new texture is made from the blurred bitmap on each animation frame
						// and drawn over the preview area.
						blurTexture = TextureUtils.loadTexture(blurredBitmap);

						GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
						renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					}

				} else {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					// Bottom edge of the square crop in GL coordinates. With a 1920 px surface,
					// width 1080 and a 150 px bar, top = 1920 - 1260 - 150 = 510, so the square's
					// upper edge is 330 px (bar + width/6) below the surface top.
					int top = (int) (surfaceHeight - previewWidth * 7f / 6f - context.getResources().getDimension(
							DimenIds.bottomBarHeight));

					GLES20.glViewport(0 + offsetX, top, previewWidth, previewWidth);
					renderer.drawFilter(frameBuffer, squareVertices, highlightIndex);

					// Switching to display type 2, state 101 makes later frames draw the square
					// layout. The snapshot and blur bitmaps are then released so the next capture
					// starts fresh.
					setDisplayMode(2);
					setState(101);

					previewCallbacks.onFrameShow();

					if (snapshotBitmap != null) {
						snapshotBitmap.recycle();
						snapshotBitmap = null;
					}

					if (blurredBitmap != null) {
						blurredBitmap.recycle();
						blurredBitmap = null;
					}

					com.bluefay.b.i.a("Rect to Square Module Success");
				}
				break;
			}
			case 4: {
				// Case 4 keeps drawing the filtered preview and, on the first frame without a
				// snapshot, reads just the preview rectangle at its offsets.
				if (!inputLocked) {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
					renderer.drawFilter(frameBuffer, rectVertices, highlightIndex);
				}

				// Taken only once per snapshot. onClipStart fires when the snapshot is made, and
				// the callbacks may be null here.
				if (snapshotBitmap == null && !inputLocked) {
					pixelBuffer = ShortBuffer.allocate(previewWidth * previewHeight);
					pixelBuffer.position(0);

					GLES20.glReadPixels(0 + offsetX, 0 + offsetY, previewWidth, previewHeight, GLES20.GL_RGB,
							GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

					snapshotBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
					snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);

					if (previewCallbacks != null) {
						previewCallbacks.onClipStart();
					}
				}

				break;
			}
			case 5: {
				// On the first frame the highlighted filter is rendered at the origin, read back
				// as a full-size snapshot and then cleared from the screen. Later frames skip this
				// block.
				if (snapshotBitmap == null && !inputLocked) {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawFilter(frameBuffer, rectVertices, highlightIndex);

					pixelBuffer = ShortBuffer.allocate(previewWidth * previewHeight);
					pixelBuffer.position(0);

					GLES20.glReadPixels(0, 0, previewWidth, previewHeight, GLES20.GL_RGB,
							GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

					snapshotBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
					snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);

					if (previewCallbacks != null) {
						previewCallbacks.onClipStart();
					}

					GLES20.glClearColor(0f, 0f, 0f, 1f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					int gap = Math.round(dpToPixels(10));
					int w = Math.round(dpToPixels(100));
					int h = Math.round(dpToPixels(100 * 4f / 3f));
					int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
					int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

					int left = l + (highlightIndex % 3) * (w + gap);
					int top = t + (2 - (int) Math.floor(highlightIndex / 3f)) * (h + gap);

					GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
					renderer.drawFilter(frameBuffer, gridVertices, highlightIndex);

				}

				// Each frame not locked shows the camera frame plus only the highlighted filter's
				// cell at its grid position.
				if (!inputLocked) {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					int gap = Math.round(dpToPixels(10));
					int w = Math.round(dpToPixels(100));
					int h = Math.round(dpToPixels(100 * 4f / 3f));
					int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
					int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

					int left = l + (highlightIndex % 3) * (w + gap);
					int top = t + (2 - (int) Math.floor(highlightIndex / 3f)) * (h + gap);

					GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
					renderer.drawFilter(frameBuffer, gridVertices, highlightIndex);
				}

				break;
			}
			// Same blur timing as state 3, ending in display type 0 with state 1001. The final
			// frame redraws the last blur texture before the switch.
			case 8: {

				animationNow = System.currentTimeMillis();
				animationElapsed = animationNow - animationStart;

				if (animationElapsed < 500) {

					if (snapshotBitmap != null) {

						int j = (int) animationElapsed / 25;

						if (animationElapsed < 150) {
							int radius = EffectUtils.blurRadius(1 + j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);

						} else if (animationElapsed < 350) {
							blurredBitmap = blur(snapshotBitmap, blurScript, 8);

						} else if (animationElapsed < 500) {
							int radius = EffectUtils.blurRadius(21 - j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);
						}

						blurTexture = TextureUtils.loadTexture(blurredBitmap);

						GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
						renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					}

				} else {
					GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
					renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					setDisplayMode(0);
					setState(1001);

					if (snapshotBitmap != null) {
						snapshotBitmap.recycle();
						snapshotBitmap = null;
					}

					if (blurredBitmap != null) {
						blurredBitmap.recycle();
						blurredBitmap = null;
					}

					com.bluefay.b.i.a("Rect to Video Module Success");
				}
				break;
			}
			default:
				break;
			}

		} else if (type == 2) {

			switch (code) {
			// Square layout: the highlighted filter drawn in a previewWidth-by-previewWidth
			// viewport at the crop position.
			case 101: {
				GLES20.glViewport(0, 0, previewWidth, previewHeight);
				renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

				int top = (int) (surfaceHeight - previewWidth * 7f / 6f - context.getResources().getDimension(
						DimenIds.bottomBarHeight));

				GLES20.glViewport(0 + offsetX, top, previewWidth, previewWidth);
				renderer.drawFilter(frameBuffer, squareVertices, highlightIndex);
				break;
			}
			// Nine square cells; t still centres them within a previewWidth * 4/3 tall area, as
			// the 4:3 grid does.
			case 102: {
				GLES20.glViewport(0, 0, previewWidth, previewHeight);
				renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

				for (int i = 0; i < 9; i++) {
					int gap = Math.round(dpToPixels(10));
					int w = Math.round(dpToPixels(100));
					int h = Math.round(dpToPixels(100));
					int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
					int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

					int left = l + (i % 3) * (w + gap);
					int top = t + (2 - (int) Math.floor(i / 3f)) * (h + gap);

					GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
					renderer.drawFilter(frameBuffer, squareVertices, i);
				}
				break;
			}
			case 103: {
				// Square counterpart of state 5: the snapshot is previewWidth by previewWidth,
				// read from the origin.
				if (snapshotBitmap == null && !inputLocked) {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					GLES20.glViewport(0, 0, previewWidth, previewWidth);
					renderer.drawFilter(frameBuffer, squareVertices, highlightIndex);

					pixelBuffer = ShortBuffer.allocate(previewWidth * previewWidth);
					pixelBuffer.position(0);

					GLES20.glReadPixels(0, 0, previewWidth, previewWidth, GLES20.GL_RGB,
							GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

					snapshotBitmap = Bitmap.createBitmap(previewWidth, previewWidth, Bitmap.Config.RGB_565);
					snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);

					if (previewCallbacks != null) {
						previewCallbacks.onClipStart();
					}

					GLES20.glClearColor(0f, 0f, 0f, 1f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					int gap = Math.round(dpToPixels(10));
					int w = Math.round(dpToPixels(100));
					int h = Math.round(dpToPixels(100));
					int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
					int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

					int left = l + (highlightIndex % 3) * (w + gap);
					int top = t + (2 - (int) Math.floor(highlightIndex / 3f)) * (h + gap);

					GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
					renderer.drawFilter(frameBuffer, squareVertices, highlightIndex);

				}

				if (!inputLocked) {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					int gap = Math.round(dpToPixels(10));
					int w = Math.round(dpToPixels(100));
					int h = Math.round(dpToPixels(100));
					int l = Math.round((previewWidth - w * 3 - gap * 2) / 2f);
					int t = Math.round((((previewWidth * 4f / 3f) - h * 3 - gap * 2) / 2f));

					int left = l + (highlightIndex % 3) * (w + gap);
					int top = t + (2 - (int) Math.floor(highlightIndex / 3f)) * (h + gap);

					GLES20.glViewport(left + offsetX, top + gridOffsetY, w, h);
					renderer.drawFilter(frameBuffer, squareVertices, highlightIndex);
				}
				break;
			}
			case 104: {
				if (!inputLocked) {
					GLES20.glViewport(0, 0, previewWidth, previewHeight);
					renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

					int top = (int) (surfaceHeight - previewWidth * 7f / 6f - context.getResources().getDimension(
							DimenIds.bottomBarHeight));

					GLES20.glViewport(0 + offsetX, top, previewWidth, previewWidth);
					renderer.drawFilter(frameBuffer, squareVertices, highlightIndex);
				}

				// Reads the square crop from the same position it was just drawn at, computed by
				// the same formula as state 101.
				if (snapshotBitmap == null && !inputLocked) {
					pixelBuffer = ShortBuffer.allocate(previewWidth * previewWidth);
					pixelBuffer.position(0);

					int top = (int) (surfaceHeight - previewWidth * 7f / 6f - context.getResources().getDimension(
							DimenIds.bottomBarHeight));

					GLES20.glReadPixels(0 + offsetX, top, previewWidth, previewWidth, GLES20.GL_RGB,
							GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

					snapshotBitmap = Bitmap.createBitmap(previewWidth, previewWidth, Bitmap.Config.RGB_565);
					snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);

					if (previewCallbacks != null) {
						previewCallbacks.onClipStart();
					}
				}
				break;
			}
			// Same blur timing, ending in display type 1 with state 1.
			case 105: {

				animationNow = System.currentTimeMillis();
				animationElapsed = animationNow - animationStart;

				if (animationElapsed < 500) {

					if (snapshotBitmap != null) {

						int j = (int) animationElapsed / 25;

						if (animationElapsed < 150) {
							int radius = EffectUtils.blurRadius(1 + j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);

						} else if (animationElapsed < 350) {
							blurredBitmap = blur(snapshotBitmap, blurScript, 8);

						} else if (animationElapsed < 500) {
							int radius = EffectUtils.blurRadius(21 - j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);
						}

						blurTexture = TextureUtils.loadTexture(blurredBitmap);

						GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
						renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					}

				} else {
					GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
					renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					setDisplayMode(1);
					setState(1);

					if (snapshotBitmap != null) {
						snapshotBitmap.recycle();
						snapshotBitmap = null;
					}

					if (blurredBitmap != null) {
						blurredBitmap.recycle();
						blurredBitmap = null;
					}

					com.bluefay.b.i.a("Square to Rect Module Success");
				}
				break;
			}
			default:
				break;
			}

		} else if (type == 0) {

			switch (code) {
			// This state uses filter 4 regardless of highlightIndex.
			case 1001: {
				GLES20.glViewport(0, 0, previewWidth, previewHeight);
				renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

				GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
				renderer.drawFilter(frameBuffer, rectVertices, 4);

				break;
			}
			// Same blur timing, ending in display type 1 with state 1.
			case 1004: {

				animationNow = System.currentTimeMillis();
				animationElapsed = animationNow - animationStart;

				if (animationElapsed < 500) {

					if (snapshotBitmap != null) {

						int j = (int) animationElapsed / 25;

						if (animationElapsed < 150) {
							int radius = EffectUtils.blurRadius(1 + j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);

						} else if (animationElapsed < 350) {
							blurredBitmap = blur(snapshotBitmap, blurScript, 8);

						} else if (animationElapsed < 500) {
							int radius = EffectUtils.blurRadius(21 - j);
							blurredBitmap = blur(snapshotBitmap, blurScript, radius);
						}

						blurTexture = TextureUtils.loadTexture(blurredBitmap);

						GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
						renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					}

				} else {
					GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
					renderer.drawTexture(blurTexture, frameBuffer, rectVertices);

					setDisplayMode(1);
					setState(1);

					if (snapshotBitmap != null) {
						snapshotBitmap.recycle();
						snapshotBitmap = null;
					}

					if (blurredBitmap != null) {
						blurredBitmap.recycle();
						blurredBitmap = null;
					}

					com.bluefay.b.i.a("Video to Rect Module Success");
				}
				break;
			}
			default:
				break;
			}

		}

		// a mode change was requested: grab the current frame and start the transition
		if (captureRequested && !paused) {

			// In state 101 the frame on screen is a square crop, so the full rectangle is redrawn
			// first and the snapshot matches the rectangle the blur is shown in.
			if (state == 101) {
				GLES20.glViewport(0, 0, previewWidth, previewHeight);
				renderer.drawCameraFrame(cameraTextures[0], frameBuffer, textureMatrix);

				GLES20.glViewport(0 + offsetX, 0 + offsetY, previewWidth, previewHeight);
				renderer.drawFilter(frameBuffer, rectVertices, highlightIndex);
			}

			// A snapshot already taken by states 4, 5, 103 or 104 is reused instead of reading
			// again.
			if (snapshotBitmap == null) {
				pixelBuffer = ShortBuffer.allocate(previewWidth * previewHeight);
				pixelBuffer.position(0);

				GLES20.glReadPixels(0 + offsetX, 0 + offsetY, previewWidth, previewHeight, GLES20.GL_RGB,
						GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);

				snapshotBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
				snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);
			}

			boolean enableCompositionLine = PreferenceStore.getBoolean("hasCompositionLine");

			// Current state plus target mode selects the transition. Rectangle to mode 0 goes to
			// 8, rectangle to square goes to 3, square to rectangle goes to 105, and 1001 to
			// rectangle goes to 1004. Any other pair keeps the state but still resets the timer
			// and clears the request.
			if (state == 1 && mode == 0) {

				setState(8);

				if (enableCompositionLine) {
					compositionLine.onSlideEnd();
				}

			} else if (state == 1 && mode == 2) {

				setState(3);

			} else if (state == 101 && mode == 1) {

				setState(105);

			} else if (state == 1001 && mode == 1) {

				setState(1004);

				if (enableCompositionLine) {
					compositionLine.onSlide(aspectRatio);
					compositionLine.onSlideStart();
				}

			}

			// Marks the start of the 500 ms blur that the chosen transition state measures
			// against.
			animationStart = System.currentTimeMillis();

			captureRequested = false;

		}
	}

	public final void setMode(int newMode) {
		this.mode = newMode;
	}

	public final int getMode() {
		return mode;
	}

	public final void setHighlightIndex(int index) {
		this.highlightIndex = index;
	}

	public final int getHighlightIndex() {
		return highlightIndex;
	}

	/**
	 * Takes effect on the next handleCommand that runs while not paused; set the target with
	 * setMode first.
	 */
	public final void requestCapture() {
		captureRequested = true;
	}

	public final boolean isCaptureRequested() {
		return captureRequested;
	}

	/**
	 * Forward and back page turns are queued after the draw, and only when no after-draw task is
	 * pending.
	 */
	public final void scheduleFilterPageForward(int page) {
		if (postDrawQueue.isEmpty()) {
			runAfterDraw(new FilterPageForwardRunnable(this, page));
		}
	}

	public final void scheduleFilterPageBack(int page) {
		if (postDrawQueue.isEmpty()) {
			runAfterDraw(new FilterPageBackRunnable(this, page));
		}
	}

	/**
	 * Queued before the draw, and dropped if a before-draw task is already pending.
	 */
	public final void scheduleFinish() {

		if (preDrawQueue.isEmpty()) {
			runBeforeDraw(new GLCameraPreviewRunnable(this));
		}

	}

	/**
	 * Calling this again while stopped returns early, so previousState keeps the state from before
	 * the first call.
	 */
	public final void stopMode() {
		if (getState() == -1) {
			return;
		}

		rememberState();

		setState(-1);

		if (preDrawQueue.isEmpty()) {
			runBeforeDraw(new GLPreviewDrawRunnable(this));
		}
	}

	/**
	 * Unlike the other schedulers, this queues its task even when others are pending.
	 */
	public final void scheduleReset() {
		runAfterDraw(new PreviewGridDrawRunnable(this));
	}

	public final void schedulePageTransition(int direction) {
		if (preDrawQueue.isEmpty()) {
			runBeforeDraw(new PreviewTransitionRunnable(this, direction));
		}
	}

	/**
	 * These accessors share the view's monitor with onDrawFrame and onFrameAvailable, so a state
	 * change waits for a frame in progress to finish.
	 */
	public final synchronized void rememberState() {
		previousState = state;
	}

	public final synchronized int getPreviousState() {
		return previousState;
	}

	@Override
	public final synchronized int getState() {
		return state;
	}

	@Override
	public final synchronized void setState(int newState) {
		state = newState;
	}

	/**
	 * Centre of the visible preview in view coordinates, with y from the top. In mode 2 it is the
	 * square's centre: bar + width/6 + width/2. Otherwise the GL-based offsetY is flipped using
	 * the view height.
	 */
	public final PointF getCenterPoint() {
		float x = offsetX + previewWidth / 2f;

		float y = 0f;

		if (mode == 2) {
			y = context.getResources().getDimension(DimenIds.bottomBarHeight)
					+ previewWidth / 6f
					+ previewWidth / 2f;
		} else {
			y = getHeight() - (offsetY + previewHeight / 2f);
		}

		return new PointF(x, y);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
	}

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
		super.onFrameAvailable(surfaceTexture);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		com.bluefay.b.i.a("onSurfaceCreated");
		super.onSurfaceCreated(gl, config);

		// Renderer setup and the saved filter page must come before drawing. The start state then
		// follows the current mode; any other mode leaves the state unchanged.
		renderer.init();
		renderer.setFilterPage(EditorSettings.getInstance().getFilterPageNum());

		if (mode == 1) {
			setDisplayMode(1);
			setState(1);

		} else if (mode == 2) {
			setDisplayMode(2);
			setState(101);

		} else if (mode == 0) {
			setDisplayMode(0);
			setState(1001);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		com.bluefay.b.i.a("onSurfaceChanged");
		super.onSurfaceChanged(gl, width, height);

		// Starts with the preview filling the whole surface; the values are narrowed once the
		// camera's preview size is known.
		GLES20.glViewport(0, 0, width, height);

		previewWidth = width;
		previewHeight = height;

		offsetX = 0;
		offsetY = 0;

		surfaceWidth = width;
		surfaceHeight = height;

		com.bluefay.b.i.a("Width = %d", width);
		com.bluefay.b.i.a("Height = %d", height);

		Camera camera = CameraManager.getCamera();

		// With no open camera the state becomes -1 and no layout or preview setup happens.
		if (camera == null) {
			setState(-1);
		} else {
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			Camera.Parameters parameters = camera.getParameters();

			int[] previewSize = null;
			if (mode == 0 || mode == 1 || mode == 2) {
				previewSize = CameraManager.getBestPreviewSize();
			}

			int bestPreviewSizeWidth = Math.min(previewSize[0], previewSize[1]);
			int bestPreviewSizeHeight = Math.max(previewSize[0], previewSize[1]);

			// Short/long ratio compared with width/height of the surface to decide which dimension
			// the preview fills.
			float previewAspectRatio = bestPreviewSizeWidth / (float) bestPreviewSizeHeight;

			com.bluefay.b.i.a("bestPreviewSize Width = %d", bestPreviewSizeWidth);
			com.bluefay.b.i.a("bestPreviewSize Height = %d", bestPreviewSizeHeight);

			// Records the size for the active camera and zeroes the other camera's values, so
			// switchCamera sees differing ratios after the next switch.
			if (CameraManager.cameraId == 1) {

				firstShortSide = bestPreviewSizeWidth;
				firstLongSide = bestPreviewSizeHeight;
				firstAspect = previewAspectRatio;

				secondShortSide = 0;
				secondLongSide = 0;
				secondAspect = 0f;

			} else if (CameraManager.cameraId == 0) {

				secondShortSide = bestPreviewSizeWidth;
				secondLongSide = bestPreviewSizeHeight;
				secondAspect = previewAspectRatio;

				firstShortSide = 0;
				firstLongSide = 0;
				firstAspect = 0f;
			}

			float surfaceAspect = (float) width / height;

			if (previewAspectRatio > surfaceAspect) {

				// Example: surface 1080x1920 and size 720x960 give previewHeight = 1080 * 960 /
				// 720 = 1440. With a 150 px bar, offsetY and gridOffsetY are 1920 - 1440 - 150 =
				// 330.
				previewHeight = width * bestPreviewSizeHeight / bestPreviewSizeWidth;
				offsetY = height - previewHeight - (int) context.getResources().getDimension(DimenIds.bottomBarHeight);

				gridOffsetY = offsetY;
				offsetX = 0;

				previewWidth = surfaceWidth;

			} else if (previewAspectRatio < surfaceAspect) {
				// Integer division rounds down. For a 1920 px high surface and a 480x1080 size,
				// previewWidth = 921600 / 1080 = 853 and offsetX = (1080 - 853) / 2 = 113.
				previewWidth = height * bestPreviewSizeWidth / bestPreviewSizeHeight;

				offsetX = (width - previewWidth) / 2;

				previewHeight = surfaceHeight;

				offsetY = 0;

				// The grid area is a previewWidth * 4/3 tall band ending a bar's height below the
				// surface top, measured in GL coordinates from the bottom.
				gridOffsetY = (int) (height - previewWidth * 4f / 3f - (int) context.getResources().getDimension(
						DimenIds.bottomBarHeight));

			} else if (previewAspectRatio == surfaceAspect) {
				previewWidth = surfaceWidth;
				previewHeight = surfaceHeight;

				offsetX = 0;
				offsetY = 0;

				gridOffsetY = (int) (height - previewWidth * 4f / 3f - (int) context.getResources().getDimension(
						DimenIds.bottomBarHeight));
			}

			aspectRatio = previewWidth / (float) previewHeight;

			// The framebuffer and viewport helpers are sized to the fitted preview, not the
			// surface.
			RenderHelper.setupFrameBuffer(previewWidth, previewHeight);
			RenderHelper.setupViewport(previewWidth, previewHeight);

			// With the composition line enabled, it gets the camera ratio for mode 1 and a ratio
			// of 1 for the square mode 2, and it is ended for mode 0.
			if (PreferenceStore.getBoolean("hasCompositionLine")) {
				if (mode == 1) {
					compositionLine.onSlide(previewAspectRatio);
					compositionLine.onSlideStart();

				} else if (mode == 2) {
					compositionLine.onSlide(1f);
					compositionLine.onSlideStart();

				} else if (mode == 0) {
					compositionLine.onSlideEnd();
				}
			}

			float offset = (context.getResources().getDimension(DimenIds.bottomBarHeight) + previewWidth / 6f)
					/ previewHeight;

			int cameraId = CameraManager.cameraId;
			super.applyCameraMode(cameraId);
			super.layoutPreview(cameraId, previewAspectRatio, offset);

			// The long side is passed as the camera width, as in switchCamera, and applied before
			// the preview starts.
			parameters.setPreviewSize(bestPreviewSizeHeight, bestPreviewSizeWidth);
			camera.setParameters(parameters);

			// If starting the preview throws, it is retried once after a 100 ms pause; a second
			// failure is only logged.
			try {
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();

				try {
					Thread.sleep(100);

					camera.startPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
