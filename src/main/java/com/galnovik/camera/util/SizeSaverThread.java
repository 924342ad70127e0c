/*
 * Probes the given camera parameters and writes the results to PreferenceStore: HDR scene support,
 * filtered photo sizes, all preview sizes, and video quality levels from CamcorderProfile. The
 * whole probe is gated on the "savePictureSizes" key, so it repeats until a picture-size list has
 * been stored and is skipped after that. Sizes are stored as comma-separated "widthxheight"
 * strings. Video levels are stored as two parallel comma-separated lists, one of labels and one of
 * quality constants.
 */
package com.galnovik.camera.util;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 检测相机支持的HDR、照片尺寸、预览尺寸和视频尺寸,并保存到配置中
 */
public final class SizeSaverThread extends Thread {

	Parameters parameters;
	PreferenceStore prefs;

	public SizeSaverThread(Parameters parameters, PreferenceStore prefs) {
		this.parameters = parameters;
		this.prefs = prefs;
	}

	@Override
	public final void run() {
		// If the picture-size step throws, this key is not written, and the next run repeats
		// everything, including the HDR and video writes.
		if(!prefs.contains("savePictureSizes")) {
			List<String> supportedSceneModes = parameters.getSupportedSceneModes();
			// hdrSupport is written only when the camera reports a scene-mode list at all.
			if(supportedSceneModes != null) {
				boolean hdrSupport = false;
				for(String sceneMode : supportedSceneModes) {
					if(Parameters.SCENE_MODE_HDR.equals(sceneMode)) {
						hdrSupport = true;
						break;
					}
				}
				prefs.putBoolean("hdrSupport", hdrSupport);
			}

			StringBuffer sb = new StringBuffer();
			try {
				List<Size> localSizes = parameters.getSupportedPictureSizes();
				CameraManager.sortSizes(localSizes);
				// 只保留不低于200万像素的16:9和4:3尺寸
				ArrayList<Size> list = new ArrayList<Size>();
				for (Size size : localSizes) {
					// 20 * 100000 is 2,000,000 pixels, so 1920x1080 (2,073,600) passes and
					// 1600x1200 (1,920,000) does not. The ratio test uses exact float equality. It
					// still matches 1920/1080, because both sides round the same 16/9 value, but a
					// size such as 4208x3120 is dropped.
					if (size.width * size.height >= 20 * 100000) {
						float ratio = size.width * 1.0f / size.height;
						if (ratio == (16 * 1.0f / 9) || ratio == (4 * 1.0f / 3)) {
							list.add(size);
						}

					}
				}
				// 像素档位和比例都相同的相邻尺寸只保留后一个
				for (int i = 1; i < list.size(); i++) {
					// Two neighbours in the same size bucket with the same ratio count as
					// duplicates. Of each run of them, only the last one is kept.
					if (CameraUtils.getSizeBucket(list.get(i)) == CameraUtils.getSizeBucket(list.get(i - 1))
							&& (list.get(i).width * 1.0f) / list.get(i).height == (list.get(i - 1).width * 1.0f)
									/ list.get(i - 1).height) {
						// After the earlier item is removed, i steps back so the kept item is
						// compared with its new neighbour. For three matching items A, B and C, A
						// goes, then B, leaving C.
						list.remove(i - 1);
						i--;
					}
				}
				for (Size size : list) {
					float ratio = size.width * 1.0f / size.height;
					if (ratio == (16 * 1.0f / 9)) {
						sb.append(size.width + "x" + size.height).append(",");
					} else if (ratio == (4 * 1.0f / 3)) {
						sb.append(size.width + "x" + size.height).append(",");
					}
				}
				// If no size qualified, the buffer is empty and deleteCharAt(-1) throws. The catch
				// below then leaves savePictureSizes unset.
				sb.deleteCharAt(sb.length() - 1);
				prefs.putString("savePictureSizes", sb.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// Runs even when the picture-size step failed.
			savePreviewSizes();

			StringBuffer videoNames = new StringBuffer();
			StringBuffer videoValues = new StringBuffer();

			// Each supported level overwrites defaultVideoSize, so the last one found, the lowest
			// quality, wins. With 1080p and 720p available, it ends as QUALITY_720P.
			if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_1080P)) {
				videoNames.append("FHD 1080p").append(",");
				videoValues.append(CamcorderProfile.QUALITY_1080P).append(",");
				prefs.putString("defaultVideoSize", CamcorderProfile.QUALITY_1080P + "");
			}
			if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_720P)) {
				videoNames.append("HD 720p").append(",");
				videoValues.append(CamcorderProfile.QUALITY_720P).append(",");
				prefs.putString("defaultVideoSize", CamcorderProfile.QUALITY_720P + "");
			}

			if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_480P)) {
				videoNames.append("SD 480p").append(",");
				videoValues.append(CamcorderProfile.QUALITY_480P).append(",");
				prefs.putString("defaultVideoSize", CamcorderProfile.QUALITY_480P + "");
			}

			// Names and values are appended together, so index n of one list matches index n of
			// the other. Nothing is written when no profile exists.
			if (!TextUtils.isEmpty(videoNames)) {
				videoNames.deleteCharAt(videoNames.length() - 1);
				videoValues.deleteCharAt(videoValues.length() - 1);
				prefs.putString("videoNames", videoNames.toString());
				prefs.putString("videoValues", videoValues.toString());
			}
		}
	}

	/**
	 * 保存所有支持的预览尺寸,格式为 "宽x高,宽x高"
	 */
	private void savePreviewSizes() {
		List<Size> localSizes = parameters.getSupportedPreviewSizes();
		StringBuffer sb = new StringBuffer();
		for (Size size : localSizes) {
			sb.append(size.width).append("x").append(size.height).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);

		prefs.putString("preViewPictureSizes", sb.toString());
	}
}
