/*
 * Runs the sign-up web fragment and the SMS sender on Robolectric and checks their effects from
 * the outside. The first test attaches the fragment, reads the URL it loaded, and decrypts the ed
 * parameter with the AES key and IV from the app's manifest meta-data. It then compares the JSON
 * inside with the server's public parameters. The second test drives SmsSender through empty
 * content, a delivered result, the time-out on the main looper's clock and unregistering. Each
 * callback is recorded as a "code data" string in results, so both order and count can be checked.
 */
package com.elbebex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elbebex.auth.sms.SmsSender;
import com.elbebex.auth.ui.JsBridge;
import com.elbebex.auth.ui.WebViewFragment;
import com.elbebex.core.AuthContext;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** The sign-up page and the verification SMS, started as the README's example does. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * setup() takes the activity through its whole start lifecycle, so a fragment can be added to
     * it at once. JUnit makes a new instance for each test method, so each test gets a fresh
     * activity and an empty results list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();

    /**
     * Moves the main looper's clock forward and runs everything that is due by then. idle(0) runs
     * only what is already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A JavaScript WebView with the client bridge, no cache, loading the encrypted register URL. */
    @Test
    public void signUpPageLoadsEncryptedRegisterUrl() throws Exception {
        WebViewFragment fragment = new WebViewFragment();
        // commitNow attaches the fragment synchronously, so getView below is non-null without
        // waiting for the looper.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(0);

        // The fragment's root view must be the WebView itself; the cast fails otherwise.
        WebView web = (WebView) fragment.getView();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        assertTrue(shadowOf(web).getJavascriptInterface("client") instanceof JsBridge);
        // Group 1 captures the ed value, which may contain only URL-safe Base64 characters. The
        // other query parameters must match exactly and in this order.
        Matcher m = Pattern.compile("https://sso\\.auth-service\\.example/sso/open/register\\.do"
                + "\\?ed=([A-Za-z0-9_-]+)&et=a&appId=camera").matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), m.matches());

        // The key and IV are the UTF-8 bytes of the meta-data strings, used as they are. The key
        // must therefore be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
        Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(meta.getString("AUTH_ENCRYPT_KEY").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(meta.getString("AUTH_ENCRYPT_IV").getBytes(StandardCharsets.UTF_8)));
        // ed is undone in reverse: URL-safe Base64 decode first, then AES/CBC decryption, which
        // also strips the PKCS5 padding.
        String plain = new String(cipher.doFinal(Base64.getUrlDecoder().decode(m.group(1))), StandardCharsets.UTF_8);
        // The plaintext must be percent-encoded JSON: "%7B%22" is the encoding of an opening brace
        // followed by a quote. Uri.decode turns it back into JSON text.
        assertTrue(plain, plain.startsWith("%7B%22"));
        JSONObject sent = new JSONObject(Uri.decode(plain));
        Map<String, String> expected = AuthContext.getServer().getPublicParams();
        // Equal sizes plus a match for every expected key means the JSON holds exactly the public
        // parameters. So appId and packageName, checked below, must be among them.
        assertEquals(expected.size(), sent.length());
        for (Map.Entry<String, String> e : expected.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), sent.getString(e.getKey()));
        }
        assertEquals("camera", sent.getString("appId"));
        assertEquals("com.galnovik.camera", sent.getString("packageName"));
    }

    /** Empty content, the given and the default number, the sent result, the time-out, unregister. */
    @Test
    public void verificationSmsReportsResultThenTimeOut() throws Exception {
        // String concatenation turns null data into "null", which is why the empty-content case
        // shows up as "0 null".
        SmsSender sender = new SmsSender(activity, (code, data) -> results.add(code + " " + data));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clearing earlier params lets the assertNull below prove that this sender sent nothing.
        sms.clearLastSentTextMessageParams();

        // Empty content reports code 0 at once, with no looper idling, and sends no message.
        sender.sendSms(null, "");
        assertEquals(List.of("0 null"), results);
        assertNull(sms.getLastSentTextMessageParams());

        sender.sendSms("5551234", "code 1234");
        ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
        assertEquals("5551234", p.getDestinationAddress());
        assertEquals("code 1234", p.getText());
        // Firing the sent PendingIntent with RESULT_OK (-1) reaches the sender's receiver once the
        // looper runs, and is recorded as "-1 null".
        p.getSentIntent().send(activity, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(List.of("0 null", "-1 null"), results);
        // At 9 s after sending nothing more has arrived. At 10 s "0 timeout" is appended, even
        // though a result came earlier.
        idle(9);
        assertEquals(2, results.size());
        idle(1);
        assertEquals(List.of("0 null", "-1 null", "0 timeout"), results);

        // A null destination falls back to the fixed default number asserted on the next line.
        sender.sendSms(null, "code 5678");
        assertEquals("15500000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // After unregistering, firing that message's sent intent adds nothing, so results stays at
        // three entries.
        sender.unregisterSentReceiver();
        sms.getLastSentTextMessageParams().getSentIntent().send(activity, 1, null);
        idle(0);
        assertEquals(3, results.size());
    }
}
