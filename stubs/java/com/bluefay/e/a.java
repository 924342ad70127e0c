// Stands in for the maker's app-context holder com.bluefay.e.a; bluefay.app.c registers the context.
package com.bluefay.e;

import android.content.Context;
import android.content.pm.PackageManager;

public final class a {
    private static Context app;

    public static void a(Context ctx) {
        app = ctx.getApplicationContext();
    }

    public static Context a() {
        return app;
    }

    // The app's version code, or 0 if it cannot be read.
    public static int c() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }
}
