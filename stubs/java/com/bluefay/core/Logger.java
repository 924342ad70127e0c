// Stands in for the maker's logger com.bluefay.core.Logger: lines go to android.util.Log.
package com.bluefay.core;

import android.util.Log;

public final class Logger {
    private static final String TAG = "auth";

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void printException(Exception ex) {
        Log.e(TAG, String.valueOf(ex), ex);
    }
}
