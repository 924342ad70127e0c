/*
 * Bound service that turns captured JPEG bytes into saved pictures. save starts a SaveTask, whose
 * doInBackground runs write off the main thread and whose onPostExecute passes the path, or null,
 * to the SaveCompleteListener on the main thread. Clients reach the service through
 * LocalBinder.getService after binding. Each task reads only its own PhotoData.
 */
package com.galnovik.camera;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.bluefay.b.i;
import com.galnovik.camera.data.PhotoData;
import com.galnovik.camera.render.FrameRenderer;
import com.galnovik.camera.util.CameraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves captured pictures off the main thread. Started and bound by the camera screen.
 */
public class MediaSaveService extends Service {

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public final void save(PhotoData photo, SaveCompleteListener listener) {
		// The pool executor lets several saves run at once, where execute() would run them one
		// after another.
		new SaveTask(photo, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Rotates the picture by the device and camera orientations, crops it square for save mode 1,
	 * applies its filter (4 is none) and writes it as JPEG to the output Uri or the save directory.
	 * Returns where it went, or null when it could not be saved.
	 */
	final String write(PhotoData photo) {
		Bitmap picture = BitmapFactory.decodeByteArray(photo.data, 0, photo.data.length);
		// Bytes that cannot be decoded count as a failed save.
		if (picture == null) {
			return null;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		// For a 4000x3000 picture, side is 3000, so mode 1 crops from x 500, y 0 to a 3000x3000
		// square before rotating.
		int side = Math.min(width, height);
		Matrix matrix = new Matrix();
		// Example: a camera orientation of 90 plus a device orientation of 270 gives 360 % 360 =
		// 0, so there is no rotation.
		matrix.postRotate((photo.cameraOrientation + photo.orientation) % 360);
		Bitmap result = photo.saveMode == 1
				? Bitmap.createBitmap(picture, (width - side) / 2, (height - side) / 2, side, side, matrix, true)
				: Bitmap.createBitmap(picture, 0, 0, width, height, matrix, true);
		if (photo.filterType != 4) {
			// The filter is drawn into a new ARGB_8888 bitmap of the rotated size, which then
			// replaces result.
			Bitmap filtered = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(FrameRenderer.colorMatrix(photo.pageNum, photo.filterType)));
			new Canvas(filtered).drawBitmap(result, 0, 0, paint);
			result = filtered;
		}
		// With an output Uri, file stays null and the content resolver opens the Uri instead of
		// the save directory.
		File file = photo.outputUri == null ? new File(CameraUtils.getSaveDirectory(), photo.fileName) : null;
		try {
			OutputStream out = file == null ? getContentResolver().openOutputStream(photo.outputUri)
					: new FileOutputStream(file);
			result.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (IOException e) {
			i.a(e);
			// A write failure is logged, and the listener gets null.
			return null;
		}
		if (file == null) {
			return photo.outputUri.toString();
		}
		// Only files in the save directory are scanned into the media store; a Uri target returns
		// its string form.
		CameraUtils.scanMediaFile(this, file);
		return file.getAbsolutePath();
	}

	final class LocalBinder extends Binder {
		MediaSaveService getService() {
			return MediaSaveService.this;
		}
	}

	private final class SaveTask extends AsyncTask<Void, Void, String> {
		final PhotoData photo;
		final SaveCompleteListener listener;

		SaveTask(PhotoData photo, SaveCompleteListener listener) {
			this.photo = photo;
			this.listener = listener;
		}

		@Override
		protected final String doInBackground(Void... params) {
			return write(photo);
		}

		@Override
		protected final void onPostExecute(String path) {
			listener.onSaveComplete(path);
		}
	}
}
