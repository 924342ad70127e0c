/*
 * Copies each page title the WebView reports onto the title of the activity hosting the fragment,
 * and skips it while the fragment has no activity.
 */
package com.elbebex.auth.ui;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Shows the sign-up page's title as the host activity's title.
final class AuthWebChromeClient extends WebChromeClient {
    final WebViewFragment fragment;

    AuthWebChromeClient(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }
}
