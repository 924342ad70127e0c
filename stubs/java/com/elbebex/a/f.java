// Stands in for the maker's preference helper com.elbebex.a.f, over SharedPreferences.
package com.elbebex.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class f {
    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    // Whether the last upgrade query found an update.
    public static void a(Context ctx, boolean hasUpdate) {
        prefs(ctx, "sdk_upgrade").edit().putBoolean("has_update", hasUpdate).apply();
    }

    public static void a(Context ctx, String file, String key, long value) {
        prefs(ctx, file).edit().putLong(key, value).apply();
    }

    public static long a(Context ctx, String file, String key) {
        return prefs(ctx, file).getLong(key, 0L);
    }
}
