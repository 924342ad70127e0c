// Stands in for the maker's sign-in server settings com.elbebex.core.AuthServer: values from the app's meta-data.
package com.elbebex.core;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

public final class AuthServer {
    private static String meta(String name) {
        Bundle data = com.bluefay.a.e.a(com.bluefay.e.a.a());
        return data == null ? null : data.getString(name);
    }

    // A fresh map on each call: the caller clears it.
    public HashMap<String, String> getPublicParams() {
        Context ctx = com.bluefay.e.a.a();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", getAppId());
        params.put("packageName", ctx.getPackageName());
        params.put("versionCode", String.valueOf(com.bluefay.e.a.c()));
        params.put("locale", com.bluefay.a.c.b());
        return params;
    }

    public String getEncryptKey() {
        return meta("AUTH_ENCRYPT_KEY");
    }

    public String getEncryptIv() {
        return meta("AUTH_ENCRYPT_IV");
    }

    public String getAppId() {
        return meta("AUTH_APP_ID");
    }
}
