/*
 * Checks a server for a newer package, downloads it with the system DownloadManager, verifies its
 * MD5 and hands it to the package installer. checkUpdateDaily allows a query at most once per 24
 * hours, using the time that UpgradeCallback stores. queryUpgrade runs UpgradeTask, whose result
 * reaches UpgradeCallback, which then calls showUpgradePrompt. Each call to checkUpdate does one
 * step: the first call enqueues the download and records downloadId, and later calls poll its
 * status and open the file once it is ready. The singleton keeps context, downloadId and
 * upgradeInfo between these calls.
 */
package com.galnovik.camera.stats;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.bluefay.a.b;
import com.bluefay.b.i;
import com.galnovik.camera.upgrade.model.UpgradeInfo;
import com.galnovik.camera.upgrade.task.UpgradeTask;
import com.elbebex.a.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class UpgradeManager {
	/**
	 * The context of the latest getInstance caller, which is not reduced to the application
	 * context; showUpgradePrompt casts it to show its dialog.
	 */
	private static Context appContext;
	private static UpgradeManager instance;
	private com.bluefay.b.a callback = new UpgradeCallback(this);
	Context context;
	/**
	 * Zero means no download is enqueued. enqueue sets it, and a failed or vanished download
	 * resets it to zero.
	 */
	private long downloadId = 0L;
	private DownloadManager downloadManager;
	UpgradeInfo upgradeInfo;

	private UpgradeManager(Context context) {
		this.context = context.getApplicationContext();
		this.downloadManager = (DownloadManager) this.context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static UpgradeManager getInstance(Context context) {
		// This is replaced on every call, even when the instance already exists, so the prompt
		// goes to the most recent caller.
		appContext = context;
		if (instance == null) {
			instance = new UpgradeManager(context.getApplicationContext());
		}
		return instance;
	}

	public static void queryUpgrade(com.bluefay.b.a callback) {
		boolean isNetworkConnected = com.bluefay.a.a.c(com.bluefay.e.a.a());
		int network_type = com.bluefay.a.a.a(com.bluefay.e.a.a());
		i.a("isNetworkConnected:%s network_type:%s",
				Boolean.valueOf(isNetworkConnected),
				Integer.valueOf(network_type));

		// A network type of -1 counts as no network. The callback gets 11, which UpgradeCallback
		// only logs, so no check time is stored.
		if (!isNetworkConnected || network_type == -1) {
			callback.a(11, null);
		} else {
			String version_info = buildRequestJson(com.bluefay.e.a.a());
			i.a("version_info:" + version_info);

			// buildRequestJson returns null only when building the JSON throws.
			if (version_info == null) {
				i.b("device_info id is null, can't update");
				callback.a(0, null);
			} else {
				// The parameters are the URL and then the POST body "json=<request>", which
				// UpgradeTask reads as params[0] and params[1].
				new UpgradeTask(callback).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] {
								String.format("%s%s", "http://update-server.example",
										"/api_interface/VersionUpgradeAction?method=version_upgrade_db"),
								"json=" + version_info });
			}
		}
	}

	// Hands the package to the installer only when its MD5 is the one the update reply gave;
	// otherwise deletes it, so that the next check downloads it again.
	private void openApk(String path, String md5) {
		// md5Of returns null when it cannot read the file, which never matches, so an unreadable
		// file is deleted too.
		if (md5 == null || !md5.equalsIgnoreCase(md5Of(new File(path)))) {
			i.b("apk checksum mismatch:" + path);
			new File(path).delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		this.context.startActivity(intent);
	}

	/**
	 * Reads the file in 8 KB chunks and returns lowercase hex, or null on any exception.
	 */
	private static String md5Of(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// The signum 1 keeps the number positive, and %032x pads with zeros. For example, a
			// digest whose first byte is 0x0a would otherwise give only 31 hex digits and fail the
			// comparison.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			i.a(e);
			return null;
		}
	}

	public static void checkUpdateDaily(Context context) {
		UpgradeManager manager = getInstance(context);
		com.bluefay.b.a callback = manager.callback;

		i.a("updatefalse");

		// 86400000 ms is 24 hours. With a last check at 09:00, a call at 08:00 the next day skips
		// the query and a call at 09:01 runs it.
		long lastCheck = f.a(manager.context, "sdk_upgrade", "timestamp");
		if (System.currentTimeMillis() - lastCheck > 86400000L) {
			queryUpgrade(callback);
		}
	}

	/**
	 * Builds a body such as {"channel_name":…,"version_code":…,"package":…,"locale":…}.
	 * channel_name is left out when the OS_CHANNEL meta-data is missing or empty.
	 */
	private static String buildRequestJson(Context context) {
		int version_code = com.bluefay.e.a.c();
		Bundle metaData = com.bluefay.a.e.a(com.bluefay.e.a.a());
		String osChannel = null;
		if (metaData != null) {
			osChannel = metaData.getString("OS_CHANNEL");
		}
		if (osChannel == null || osChannel.length() == 0) {
			osChannel = null;
		}
		String result = null;
		JSONObject json;
		try {
			json = new JSONObject();

			if (osChannel != null && osChannel.length() > 0) {
				json.put("channel_name", osChannel);
			}

			json.put("version_code", version_code);

			json.put("package", context.getPackageName());
			json.put("locale", com.bluefay.a.c.b());

			result = json.toString();
		} catch (Exception e) {
			i.a(e);
		}
		return result;
	}

	/**
	 * Resolves where the update comes from, then either opens a file that already exists, enqueues
	 * a download, or polls the pending one. A null info or null URL ends the call with only a log
	 * line.
	 */
	public final void checkUpdate(UpgradeInfo additionalInfo) {
		UpgradeInfo response = additionalInfo;
		if (response == null) {
			i.b("response is null");
			return;
		} else if (response.url == null) {
			i.b("response.mPath is null");
			return;
		} else {
			String path;
			if (response.url.startsWith("market://")) {
				path = null;
				if (b.a(this.context, "com.android.vending")) {
					Uri uri = Uri.parse(response.url);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							uri);
					intent.setPackage("com.android.vending");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					com.bluefay.a.e.a(this.context, intent);
					return;
				} else {
					path = "http://download.example/redirect/os/";
				}
			} else {
				// Any scheme other than http or https leaves path null and is rejected below.
				if (!response.url.startsWith("http://") && !response.url.startsWith("https://")) {
					path = null;

				} else {
					path = response.url;
				}
			}
			if (path == null) {
				i.b("response.mPath is invalid:" + response.url);
				return;
			} else {
				File dlDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (!dlDir.exists()) {
					dlDir.mkdirs();
				}

				// The check is repeated because mkdirs can fail, in which case no download is
				// attempted.
				if (!dlDir.exists()) {
					com.bluefay.a.e.a("upgrade_not_enough_storage");
					return;
				} else {
                    // For example, versionCode 42 gives "GeakOS-42.apk". The same name is the
                    // download destination, so a finished download is found by the exists check
                    // below.
                    String name =String.format("%s-%s.apk", "GeakOS",
                                    response.versionCode);
					File apk = new File(dlDir, name);
					if (apk.exists()) {
						openApk(apk.getAbsolutePath(), response.md5);
						return;
					} else {
						Uri uri = Uri.parse(path);
						// A downloadId of 0 selects case 0, which enqueues. Any other id polls the
						// download already enqueued.
						switch (this.downloadId == 0 ? 0 : 1) {
						case 0:
							final DownloadManager.Request request = new DownloadManager.Request(uri);
							request.setAllowedOverRoaming(false);
							request.setDestinationInExternalPublicDir(
									Environment.DIRECTORY_DOWNLOADS, name);
							this.downloadId = this.downloadManager
									.enqueue(request);

							i.b("Start download uri:%s id:%s", uri,
									Long.valueOf(this.downloadId));

							break;
						default:
							final String status = queryDownloadStatus(this.downloadId);

							// Only a successful download returns an absolute path, so a leading
							// "/" means the file is ready.
							if (status.startsWith("/")) {
								openApk(status, response.md5);
								return;
							} else if (status.equals("failed") || status.length() == 0) {
								this.downloadManager.remove(this.downloadId);
								this.downloadId = 0;
								return;
							} else {
								// pending, running or paused: nothing to do, and the next call
								// polls again.
								i.a("status is:" + status);
								return;
							}
						}
					}
				}

			}
		}
	}

	// Returns the downloaded file's path on success, otherwise a status word ("" once the
	// system no longer lists the download)
	private String queryDownloadStatus(long downloadId) {
		i.a("queryDownloadStatus:" + downloadId);
		String result = "";
		final DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(new long[] { downloadId });
		final Cursor c = this.downloadManager.query(query);
		if (c != null && c.moveToFirst()) {
			final int status = c
					.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// On success the path is rebuilt from this title under Downloads, not from the
			// request's destination. If no such file exists, the result is "failed".
			String display = c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_TITLE));

			switch (status) {
			case DownloadManager.STATUS_PENDING:
				i.a("STATUS_PENDING");
				result = "pending";

				break;
			case DownloadManager.STATUS_RUNNING:
				i.a("STATUS_RUNNING");
				result = "running";
				break;
			case DownloadManager.STATUS_PAUSED:
				i.a("STATUS_PAUSED");
				result = "paused";
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				i.a("STATUS_SUCCESSFUL");
				final File apk = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						display);
				if (apk.exists()) {
					result = apk.getAbsolutePath();
				} else {
					result = "failed";
				}
				break;
			case DownloadManager.STATUS_FAILED:
				i.a("STATUS_FAILED");
				result = "failed";
				break;
			}
		}
		// The cursor is closed even when it has no rows.
		if (c != null) {
			c.close();
		}

		return result;
	}

	/**
	 * Stores the info for the dialog listener. appContext must be a bluefay.app.c, or the cast
	 * throws.
	 */
	public final void showUpgradePrompt(UpgradeInfo info) {
		this.upgradeInfo = info;
		((bluefay.app.c) appContext).a(this.upgradeInfo.title,
				this.upgradeInfo.versionText, new UpgradeDialogListener(this));
	}
}
