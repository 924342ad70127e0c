package com.galnovik.camera.upgrade.model;

// An upgrade query's reply: filled by UpgradeTask, shown and acted on by UpgradeManager.
public final class UpgradeInfo {
	public boolean hasUpdate;
	public long size;
	public String version;
	public String md5;
	public String url;
	public String versionText;
	public String title;
	public boolean execStatus;
	public int versionCode;
}
