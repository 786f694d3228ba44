/*
 * Encrypts a link into the token that the API calls carry, keyed with the api_key string.
 */
package com.example.videodownloader.tik.utils;

import android.content.Context;
import android.util.Base64;

import com.tikmate.tiktokvideodownloader.videodownloaderfortiktok.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Keys {

    // the link as the API server's token: AES/CBC with the app's key, the IV first, URL-safe Base64
    public static String encryptData(Context context, String data) {
        try {
            // A new random 16-byte IV on each call, so the same link gives a different token each
            // time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The UTF-8 bytes of api_key are the key; unless there are 16, 24 or 32 of them, init
            // fails and the exception comes out as IllegalStateException.
            SecretKeySpec key = new SecretKeySpec(context.getString(R.string.api_key).getBytes(StandardCharsets.UTF_8), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // IV first, then ciphertext: a 20-byte link pads to 32 bytes, giving a 48-byte token
            // and 64 Base64 characters.
            byte[] token = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, token, 0, iv.length);
            System.arraycopy(encrypted, 0, token, iv.length, encrypted.length);
            return Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
