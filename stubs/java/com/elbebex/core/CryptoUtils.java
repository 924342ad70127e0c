// Stands in for the maker's cipher helper com.elbebex.core.CryptoUtils: AES/CBC over javax.crypto.
package com.elbebex.core;

import android.util.Base64;

import com.bluefay.core.Logger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    // AES/CBC/PKCS5Padding with the key and IV bytes (16, 24 or 32 and 16), as URL-safe Base64
    // without padding or line breaks; null on any error.
    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception ex) {
            Logger.printException(ex);
            return null;
        }
    }
}
