// Stands in for the maker's app helper com.bluefay.a.e: meta-data, safe activity start, toast.
package com.bluefay.a;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.bluefay.b.i;

public final class e {
    // The application's manifest meta-data, or null.
    public static Bundle a(Context ctx) {
        try {
            return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    // Starts the activity in a new task; a missing handler is logged, not thrown.
    public static void a(Context ctx, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            i.a(ex);
        }
    }

    public static void a(String text) {
        Toast.makeText(com.bluefay.e.a.a(), text, Toast.LENGTH_SHORT).show();
    }
}
