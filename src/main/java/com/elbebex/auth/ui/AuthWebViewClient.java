package com.elbebex.auth.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bluefay.core.Logger;

// Keeps the sign-up pages in the fragment's WebView, hands other schemes (sms:, tel:, market:) to the
// system, and logs load errors.
final class AuthWebViewClient extends WebViewClient {
    final WebViewFragment fragment;

    AuthWebViewClient(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Activity activity = fragment.getActivity();
        if (url.startsWith("http://") || url.startsWith("https://") || activity == null) {
            return false;
        }
        com.bluefay.a.e.a(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.print("load error " + errorCode + " (" + description + "): " + failingUrl);
    }
}
