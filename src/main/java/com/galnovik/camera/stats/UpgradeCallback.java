/*
 * Handles the result code of an upgrade query. On code 1 it records whether an update exists, logs
 * the update's details, asks the manager to show the upgrade prompt and stores the check time.
 * Codes 11 and 13 are only logged.
 */
package com.galnovik.camera.stats;

import com.bluefay.b.a;
import com.bluefay.b.i;
import com.galnovik.camera.upgrade.model.UpgradeInfo;
import com.elbebex.a.f;

final class UpgradeCallback implements a {
	final UpgradeManager upgradeManager;

	UpgradeCallback(UpgradeManager manager) {
		this.upgradeManager = manager;
	}

	@Override
	public final void a(int errorCode, Object obj) {
		// Every other code is ignored, including 0 from queryUpgrade and 10 or 30 from
		// UpgradeTask.
		switch (errorCode) {
		case 1:
			// UpgradeTask fills its info only when the server's retcode is 1, so obj is set
			// whenever this branch runs.
			UpgradeInfo upgrade = (UpgradeInfo) obj;
			if (upgrade.hasUpdate) {
				f.a(upgradeManager.context, true);
				i.a("updateInfo size:" + upgrade.size);
				i.a("updateInfo version:" + upgrade.version);
				i.a("updateInfo md5:" + upgrade.md5);
				i.a("updateInfo path:" + upgrade.url);
				upgradeManager.showUpgradePrompt(upgrade);
			} else {
				f.a(upgradeManager.context, false);
				i.a("has no update");
			}
			// The time is stored only on code 1, so after a failed query checkUpdateDaily queries
			// again on its next call.
			f.a(upgradeManager.context, "sdk_upgrade", "timestamp",
					System.currentTimeMillis());
			break;
		case 11:
			i.a("none wifi");
			break;
		case 13:
			i.a("time out");
			break;
		}
	}
}
