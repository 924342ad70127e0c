/*
 * Builds the registration URL once, in the constructor, and loads it into the fragment's web view
 * when run.
 */
package com.elbebex.auth.ui;

import android.net.Uri;

import com.bluefay.core.Logger;
import com.elbebex.core.AuthContext;
import com.elbebex.core.AuthServer;
import com.elbebex.core.CryptoUtils;

import java.util.HashMap;

import org.json.JSONObject;

final class RegisterUrlLoader implements Runnable {
    final WebViewFragment fragment;
    /**
     * URL字符串
     */
    private String url = null;

    public RegisterUrlLoader(final WebViewFragment fragment) {
        this.fragment = fragment;
        HashMap<String, String> params = AuthContext.getServer().getPublicParams();
        // The JSON string is built before the map is cleared, so it keeps the parameters.
        String ed = new JSONObject(params).toString();
        params.clear();
        AuthServer server = AuthContext.getServer();
        // 参数加密
        ed = CryptoUtils.encrypt(Uri.encode(ed.trim(), "UTF-8"), server.getEncryptKey(), server.getEncryptIv());
        String et = "a";
        String appId = server.getAppId();
        this.url = String.format("%s%s", "https://sso.auth-service.example", "/sso/open/register.do?") + "ed=" + ed + "&et=" + et
        + "&appId=" + appId;
        Logger.print(url);
    }

    @Override
    public final void run() {
        this.fragment.webView.loadUrl(url);
    }
}
