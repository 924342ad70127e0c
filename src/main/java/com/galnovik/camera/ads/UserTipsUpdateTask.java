/*
 * Refreshes the tip files in the background. It picks Chinese or English from the locale's
 * country, reads a version number through e.a, and when that number is above the stored version
 * for the language, downloads three tip files with AdsTipsStore.downloadUserTipsText and stores
 * the new version.
 */
package com.galnovik.camera.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.bluefay.b.e;
import com.galnovik.camera.util.PreferenceStore;

import java.util.Locale;

public final class UserTipsUpdateTask extends AsyncTask {
    private PreferenceStore prefs;
    private Context context;

    public UserTipsUpdateTask(Context context) {
        this.context = context;
        prefs = PreferenceStore.getInstance(this.context);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return updateUserTips();
    }

    private Object updateUserTips() {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Only the country code "CN" selects the Chinese files; every other country gets English.
        boolean isCN = country.equals("CN");

        String getVersionUrl;
        String versionStr;
        if (isCN) {
            getVersionUrl = "http://app.vendor.example/app_interface/skill_cn/skill.txt";
            versionStr = e.a(getVersionUrl);
        } else {
            getVersionUrl = "http://app.vendor.example/app_interface/skill_en/skill.txt";
            versionStr = e.a(getVersionUrl);
        }

        int version;
        try {
            // A null, blank or non-numeric reply, or one with surrounding whitespace, ends the
            // task with nothing changed, because parseInt does not trim and throws on null.
            version = Integer.parseInt(versionStr);
        } catch (NumberFormatException e) {
            return null;
        }

        int oldversion;
        if (isCN) {
            // The default of -1 makes the first run download for any version of 0 or more.
            oldversion = prefs.getInt("userTipsVersionCN", -1);
        } else {
            oldversion = prefs.getInt("userTipsVersionEN", -1);
        }

        if (oldversion < version) {
            if (isCN) {
                AdsTipsStore.downloadUserTipsText("http://app.vendor.example/app_interface/skill_cn/skill1.txt", isCN);
                AdsTipsStore.downloadUserTipsText("http://app.vendor.example/app_interface/skill_cn/skill2.txt", isCN);
                AdsTipsStore.downloadUserTipsText("http://app.vendor.example/app_interface/skill_cn/skill3.txt", isCN);

                // The version is stored whatever downloadUserTipsText returns, so files that
                // failed are not retried until the version rises again.
                prefs.putInt("userTipsVersionCN", version);
            } else {
                AdsTipsStore.downloadUserTipsText("http://app.vendor.example/app_interface/skill_en/skill1.txt", isCN);
                AdsTipsStore.downloadUserTipsText("http://app.vendor.example/app_interface/skill_en/skill2.txt", isCN);
                AdsTipsStore.downloadUserTipsText("http://app.vendor.example/app_interface/skill_en/skill3.txt", isCN);

                prefs.putInt("userTipsVersionEN", version);
            }
        }

        return null;
    }

}
