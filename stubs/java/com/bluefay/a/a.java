// Stands in for the maker's network-state helper com.bluefay.a.a, over ConnectivityManager.
package com.bluefay.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class a {
    private static NetworkInfo connected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    // Whether the active network is connected.
    public static boolean c(Context ctx) {
        return connected(ctx) != null;
    }

    // The connected active network's type (ConnectivityManager.TYPE_*), or -1.
    public static int a(Context ctx) {
        NetworkInfo info = connected(ctx);
        return info == null ? -1 : info.getType();
    }
}
