/*
 * Static helpers for a camera app: orientation rounding with hysteresis, pixel-count buckets for
 * sizes, bitmap masking, square thumbnails, and handling of save locations and file names. The
 * save directory comes from PreferenceStore's "savePicturePath" or falls back to DCIM/Camera.
 * generateFileName checks its candidate names against that directory, so both methods need
 * PreferenceStore to have been created earlier with a real context. The only shared state is the
 * last external cache path seen. isImageCaptureIntent expects its context to be an Activity.
 */
package com.galnovik.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraUtils {

	/**
	 * Last non-null external cache directory path. Calls that pass a null context or get no cache
	 * directory leave it as it is, and it stays null until one lookup succeeds.
	 */
	private static String externalCachePath = null;

	/**
	 * Scales by display density, so 16 dp on a density-2.0 screen gives 32 px.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param orientation
	 *            The new orientation in degrees.
	 * @param orientationHistory
	 *            The previous rounded orientation, or ORIENTATION_UNKNOWN.
	 * @return The new orientation rounded to the nearest 90 degree multiple
	 *         if it moved far enough, otherwise orientationHistory.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		// A new value is taken only once it is at least 50 degrees from the current bucket, 5 past
		// the 45-degree midpoint, so a device held near a diagonal doesn't flip back and forth.
		// With history 0, an input of 48 keeps 0 and 50 switches.
		boolean changeOrientation = false;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			// Distance is measured around the circle: 350 against history 0 gives 350, then
			// min(350, 10) = 10, so nothing changes.
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 45 + 5);
		}
		if (changeOrientation) {
			// Adding 45 before integer division rounds to the nearest quarter turn. For example,
			// 50 gives 95/90*90 = 90, and 340 gives 385/90*90 = 360, which % 360 wraps to 0.
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}

	/**
	 * @param size
	 *            相机尺寸
	 * 
	 * @return 尺寸大小，单位：万像素
	 */
	public static int getSizeBucket(Camera.Size size) {
		// Pixel count in units of 10,000. From 100 to 9999 units it is rounded to a whole
		// megapixel but kept in the same units: 4160x3120 gives 1297, rint(12.97) = 13, result
		// 1300. Smaller and larger values pass through unchanged, so 640x480 stays 30.
		int size_int = size.width * size.height / 10000;
		if (size_int >= 100 && size_int < 10000) {
			size_int = (int) Math.rint(size_int / 100f) * 100;
		}
		return size_int;
	}

	
	/**
	 * Unlike getPixelBucket, the result is in whole megapixels, not units of 10,000. Below 100
	 * units, Math.round gives 0 or 1 (30 gives 0, 50 gives 1). From 100 to 9999, rint rounds
	 * halves to even, so 1250 gives 12 and 1350 gives 14. From 10000 up, the raw units are
	 * returned. wh holds width, then height.
	 */
	public static int getRoundedPixelBucket(int[] wh) {
		int pixels = wh[0] * wh[1] / 10000;
		if (pixels < 100) {
			pixels = Math.round(pixels / 100f);
		} else if (pixels < 10000) {
			pixels = (int) Math.rint(pixels / 100f);
		}
		return pixels;
	}
	
	/**
	 * Same bucketing as getSizeBucket, with width and height taken from wh[0] and wh[1].
	 */
	public static int getPixelBucket(int[] wh) {
		int pixels = wh[0] * wh[1] / 10000;
		if (pixels >= 100 && pixels < 10000) {
			pixels = (int) Math.rint(pixels / 100f) * 100;
		}
		return pixels;
	}

	public static Bitmap maskBitmap(Bitmap src, Bitmap mask) {
		Paint paint = new Paint();
		// SRC_IN keeps the source colour only where the destination already has alpha and uses
		// that alpha. The mask therefore has to be drawn first for its shape to cut out the
		// source.
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		Bitmap tmpSrc = null;
		// The source is stretched to the mask's size without keeping its aspect ratio, so the
		// result always has the mask's dimensions.
		if (src.getWidth() != mask.getWidth() || src.getHeight() != mask.getHeight()) {
			tmpSrc = Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), true);
		} else {
			tmpSrc = src;
		}
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		canvas.drawBitmap(mask, 0, 0, paint);

		paint.setXfermode(mode);
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(tmpSrc, 0, 0, paint);

		paint.setXfermode(null);
		return result;
	}

	public static Bitmap loadThumbnail(String path, Bitmap sampleBitmap) {
		// The extension test is case-sensitive, so only paths ending in lowercase ".mp4" take the
		// video branch.
		if (path.endsWith(".mp4")) {
			Bitmap source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			if (source != null) {
				int height = source.getHeight();
				int width = source.getWidth();
				// Centre square crop on the short side: a 512x384 frame gives r = 384, x = 64, y =
				// 0.
				int r = width > height ? height : width;
				int x = width > height ? (width - height) / 2 : 0;
				int y = width > height ? 0 : (height - width) / 2;
				return Bitmap.createBitmap(source, x, y, r, r, null, false);
			}
		} else {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inDither = true;
			option.inJustDecodeBounds = true;
			// This decode, made without the options, gives the full-size bitmap whose dimensions
			// drive the sampling. An unreadable file returns null here.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (null == bmp) {
				return null;
			}
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int target_width = sampleBitmap.getWidth();
			int target_height = sampleBitmap.getHeight();
			// Integer ratios of the file to sampleBitmap, which is used only for its size:
			// 4000x3000 against 200x200 gives 20 and 15.
			int scaleX = width / target_width;
			int scaleY = height / target_height;
			option.inSampleSize = EffectUtils.calculateInSampleSize(scaleX, scaleY);
			option.inJustDecodeBounds = false;
			option.inDither = true;

			// Second decode, using the sample size from EffectUtils. A null result falls through
			// to the final return null.
			Bitmap source = BitmapFactory.decodeFile(path, option);
			if (source != null) {
				int degree = 0;
				try {
					ExifInterface exif = new ExifInterface(path);
					// Tags not listed, such as FLIP_HORIZONTAL or UNDEFINED, keep degree at 0, and
					// so does an IOException while reading EXIF. The mirrored tags are mapped to
					// negative rotations, and no flip is applied for them.
					int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					if (ExifInterface.ORIENTATION_ROTATE_90 == ori) {
						degree = 90;
					} else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
						degree = 180;
					} else if (ExifInterface.ORIENTATION_ROTATE_270 == ori) {
						degree = 270;
					} else if (ori == ExifInterface.ORIENTATION_NORMAL) {
						degree = 0;
					} else if (ori == ExifInterface.ORIENTATION_TRANSVERSE) {
						degree = -90;
					} else if (ori == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
						degree = -180;
					} else if (ori == ExifInterface.ORIENTATION_TRANSPOSE) {
						degree = -270;
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				// Same centre square as the video branch, taken from the decoded bitmap: 1000x750
				// gives x = 125, y = 0, size = 750.
				int x = source.getWidth() > source.getHeight() ? source.getWidth() - source.getHeight() : 0;
				x = x / 2;
				int y = source.getWidth() > source.getHeight() ? 0 : source.getHeight() - source.getWidth();
				y = y / 2;
				int size = source.getHeight() > source.getWidth() ? source.getWidth() : source.getHeight();
				Bitmap result = null;
				// A matrix is passed only when rotation is needed. It rotates the cropped square,
				// with filtering on.
				if (degree != 0) {
					Matrix m = new Matrix();
					m.setRotate(degree);
					result = Bitmap.createBitmap(source, x, y, size, size, m, true);
				} else {
					result = Bitmap.createBitmap(source, x, y, size, size, null, false);
				}

				return result;
			}
		}
		return null;
	}

	/**
	 * Returns null for a null URI or a URI without a path. Parent directories are created as a
	 * side effect, but the file itself is not. The path must contain a separator: without one,
	 * lastIndexOf returns -1 and substring(0, -1) throws.
	 */
	public static File uriToFile(Uri uri) {
		if (uri != null) {
			String path = uri.getPath();
			if (path != null) {
				int lastIndex = path.lastIndexOf(File.separator);
				// For "/a/b/c.jpg" the parent is "/a/b" and the child is "c.jpg".
				String father = path.substring(0, lastIndex);
				File fileFather = new File(father);
				if (!fileFather.exists()) {
					fileFather.mkdirs();
				}
				String child = path.substring(lastIndex + 1, path.length());
				return new File(father, child);
			}
		}
		return null;
	}

	public static String generateFileName() {
		// One timestamp is reused for every candidate, so all of them name the same second.
		long lasttime = System.currentTimeMillis();
		SimpleDateFormat sdfTimepart = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault());
		// The base name is a fixed prefix, the time to the second and ".jpg". Only the name is
		// returned, not the directory.
		String fileName = "GEAK" + sdfTimepart.format(new Date(lasttime)) + ".jpg";
		File savePath = getSaveDirectory();
		File saveFile = new File(savePath, fileName);
		// A collision within the same second gets "_0" to "_59" appended, and the first free name
		// is returned. After 60 tries a System.nanoTime() suffix is used without checking whether
		// that name exists.
		if (saveFile.exists()) {
			for (int i = 0; i < 60; i++) {
				fileName = "GEAK" + sdfTimepart.format(new Date(lasttime)) + "_" + i + ".jpg";
				saveFile = new File(savePath, fileName);
				if (saveFile.exists()) {
					continue;
				} else {
					return fileName;
				}
			}
			fileName = "GEAK" + sdfTimepart.format(new Date(lasttime)) + "_" + System.nanoTime() + ".jpg";
		}
		return fileName;
	}

	public static String getExternalCachePath(Context context) {
		if (context != null) {
			File cacheFile = context.getExternalCacheDir();
			if (cacheFile != null) {
				externalCachePath = cacheFile.getPath();
			}
		}
		return externalCachePath;
	}

	public static void scanMediaFile(Context context, File file) {
		// A missing file is skipped silently with no broadcast; otherwise the media scanner is
		// asked to index it.
		if (file.exists()) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		}
	}

	public static File getSaveDirectory() {
		// Passing null means the store must already exist. On a first call, getInstance would
		// build it from a null context and fail.
		PreferenceStore instance = PreferenceStore.getInstance(null);
		String savePicturePath = instance.getString("savePicturePath", null);
		File saveFile;
		// An unset or empty "savePicturePath" falls back to a "Camera" folder in the public DCIM
		// directory. Either way, the directory is created if it is missing.
		if (TextUtils.isEmpty(savePicturePath)) {
			saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		} else {
			saveFile = new File(savePicturePath);
		}
		if (!saveFile.exists()) {
			saveFile.mkdirs();
		}
		return saveFile;
	}

	/**
	 * Reads the "OS_CHANNEL" string from the application's manifest metadata. A null context, no
	 * metadata, a missing key or any exception during the lookup all give null.
	 */
	public static String getChannelName(Context context) {
		String name = null;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					Bundle data = appInfo.metaData;
					if (data != null) {
						name = data.getString("OS_CHANNEL", null);
					}
				}
			} catch (Exception e) {

			}
		}
		return name;
	}

	public static boolean isImageCaptureIntent(Context context) {
		// The context has to be an Activity; otherwise the cast throws ClassCastException. The
		// result is true only when that activity was started with ACTION_IMAGE_CAPTURE.
		String action = ((Activity) context).getIntent().getAction();
		return MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
	}

}
