// Stands in for the maker's log helper com.bluefay.b.i: lines go to android.util.Log.
package com.bluefay.b;

import android.util.Log;

public final class i {
    private static final String TAG = "camera";

    // The message is a format only when arguments are given.
    public static void a(String msg, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? msg : String.format(msg, args));
    }

    public static void b(String msg, Object... args) {
        Log.w(TAG, args == null || args.length == 0 ? msg : String.format(msg, args));
    }

    public static void a(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
