package com.galnovik.camera.stats;

import android.content.DialogInterface;

// The upgrade prompt's OK button: downloads, opens or hands to the store the offered update.
final class UpgradeDialogListener implements DialogInterface.OnClickListener {
	final UpgradeManager upgradeManager;

	UpgradeDialogListener(UpgradeManager manager) {
		this.upgradeManager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		upgradeManager.checkUpdate(upgradeManager.upgradeInfo);
	}
}
