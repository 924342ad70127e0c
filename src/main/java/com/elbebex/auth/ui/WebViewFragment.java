/*
 * Hosts a full-screen web view built in onCreateView, with script enabled, the cache bypassed, a
 * bridge object exposed to page scripts as "client", custom chrome and view clients attached, and
 * the registration page queued to load.
 */
package com.elbebex.auth.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import bluefay.app.Fragment;

public class WebViewFragment extends Fragment {
    /**
     * Package-visible so that RegisterUrlLoader can load into it, and null until onCreateView
     * runs.
     */
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 支持访问JS语句
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置JS访问后台(后台->前台)接口
        webView.addJavascriptInterface(new JsBridge(getActivity()), "client");
        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 使用自定义的WebChromeClient
        webView.setWebChromeClient(new AuthWebChromeClient(this));
        // 使用自定义的WebViewClient
        webView.setWebViewClient(new AuthWebViewClient(this));
        // The load is posted rather than called directly, so it runs on the view's thread after
        // all the settings above are in place.
        webView.post(new RegisterUrlLoader(this));
        return webView;
    }
}
