// Stands in for the maker's HTTP helper com.bluefay.b.e, over HttpURLConnection.
package com.bluefay.b;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class e {
    private final String url;

    public e(String url) {
        this.url = url;
    }

    // POSTs the form body; the reply bytes, or null on any error.
    public final byte[] a(byte[] post) {
        return fetch(url, post);
    }

    // GETs the URL; the reply as UTF-8 text, or null on any error.
    public static String a(String url) {
        byte[] reply = fetch(url, null);
        return reply == null ? null : new String(reply, StandardCharsets.UTF_8);
    }

    private static byte[] fetch(String address, byte[] post) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (post != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(post.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(post);
                }
            }
            if (conn.getResponseCode() / 100 != 2) {
                i.b("HTTP %d from %s", conn.getResponseCode(), address);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception ex) {
            i.a(ex);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
