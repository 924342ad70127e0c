// Stands in for the maker's package helper com.bluefay.a.b, over PackageManager.
package com.bluefay.a;

import android.content.Context;
import android.content.pm.PackageManager;

public final class b {
    // Whether the package is installed.
    public static boolean a(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
