/*
 * Sends the request body to the upgrade server off the main thread and parses the JSON reply into
 * an UpgradeInfo. On the main thread it passes a code and that info to the callback. The code is
 * 10 when there is no network or the reply is empty, 30 on encoding or JSON errors, and otherwise
 * the server's retcode. The info is filled only when retcode is 1, and hasUpdate is true only when
 * the reply carries "data".
 */
package com.galnovik.camera.upgrade.task;

import android.os.AsyncTask;

import com.bluefay.b.e;
import com.bluefay.b.i;
import com.galnovik.camera.upgrade.model.UpgradeInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeTask extends AsyncTask {
	private com.bluefay.b.a callback;
	private String url;
	private UpgradeInfo upgradeInfo;

	public UpgradeTask(com.bluefay.b.a callback) {
		this.callback = callback;
	}

	/**
	 * params[0] is the address and params[1] the POST body.
	 */
	private Integer fetchUpgradeInfo(String... params) {
		int errorCode = 0;
		String address = params[0];
		String post = params[1];

		i.a("url:" + address + " post:" + post);

		if (!com.bluefay.a.a.c(com.bluefay.e.a.a())) {
			errorCode = 10;
		} else {
			e req = new e(address);
			byte[] data = null;

			try {
				data = post.getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}

			if (data == null) {
				errorCode = 30;
			} else {
				data = req.a(data);
				// A null or empty reply is reported like a lost network, as code 10.
				if (data == null || data.length == 0) {
					errorCode = 10;
				} else {
					try {
						String json = new String(data, "UTF-8");
						i.a("json=%s", json);
						JSONObject jsonObj = new JSONObject(json);
						int retcode = jsonObj.getInt("retcode");
						String retmsg = jsonObj.getString("retmsg");
						i.a("retcode=%d,retmsg=%s",
								Integer.valueOf(retcode), retmsg);

						if (retcode == 1) {
							this.upgradeInfo = new UpgradeInfo();

							if (jsonObj.has("data")) {
								JSONObject dataObj = jsonObj
										.getJSONObject("data");

								// version is always empty, so UpgradeCallback logs an empty
								// version.
								this.upgradeInfo.version = "";
								this.upgradeInfo.versionText = dataObj
										.getString("version_text");
								// optString gives "" when the field is missing, which never
								// matches a 32-digit hash, so openApk would delete the file.
								this.upgradeInfo.md5 = dataObj
										.optString("version_md5");
								// Each getX throws when its field is missing, which yields code
								// 30. The partly filled info still reaches the callback, but only
								// code 1 reads it.
								this.upgradeInfo.title = dataObj
										.getString("title");
								this.upgradeInfo.url = dataObj
										.getString("version_url");
								this.upgradeInfo.size = dataObj
										.getLong("version_size");
								// True only when exec_status is exactly 1.
								this.upgradeInfo.execStatus = dataObj
										.getInt("exec_status") == 1;
								this.upgradeInfo.versionCode = dataObj
										.getInt("version_code");
								this.upgradeInfo.hasUpdate = true;
							} else {
								this.upgradeInfo.hasUpdate = false;
							}
						}
						// Any other server retcode passes through unchanged and is ignored by
						// UpgradeCallback.
						errorCode = retcode;
						return Integer.valueOf(errorCode);
					} catch (UnsupportedEncodingException encodingException) {
						errorCode = 30;
						return Integer.valueOf(errorCode);
					} catch (JSONException jsonException) {
						// Falls through to the final return with code 30.
						i.a(jsonException);
						errorCode = 30;
					}
				}
			}
		}

		return Integer.valueOf(errorCode);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The cast holds because queryUpgrade passes a String[] as the parameters.
		return fetchUpgradeInfo((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer errorCode = (Integer) result;
		// With no callback, the result is dropped.
		if (this.callback != null) {
			this.callback.a(errorCode.intValue(), this.upgradeInfo);
		}
	}
}
