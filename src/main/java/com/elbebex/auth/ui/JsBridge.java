/*
 * Holds an activity for the object exposed to page scripts and defines no methods.
 */
package com.elbebex.auth.ui;

import android.app.Activity;

/**
 * 提供给JS的接口
 */
public final class JsBridge {
    private Activity activity;

    public JsBridge(Activity activity) {
        super();
        this.activity = activity;
    }
}
