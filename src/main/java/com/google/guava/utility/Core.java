/*
 * Derives per-app keys from the package name and uses them to sign JSON requests with HMAC and to
 * decrypt server replies with AES.
 */
package com.google.guava.utility;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's side of its API protocol. Requests are signed with HMAC-SHA256 under a key bound to
 * the package name; replies and config secrets come as Base64 of a 16-byte IV followed by
 * AES-CBC ciphertext, under a key made from the package name and the reply's token (none for
 * config secrets).
 */
public class Core {

    private static byte[] key(Context context, String token) throws Exception {
        // SHA-256 of "package:token" gives 32 bytes, which serve as an AES-256 or HMAC key; for
        // package a.b and token t the material is "a.b:t", and a null token leaves "a.b:".
        String material = context.getPackageName() + ":" + (token == null ? "" : token);
        return MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
    }

    public static String signature(Context context, String json) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The signing key is key() with the fixed token "signature"; the result is 64
            // lower-case hex characters, or null on any failure.
            mac.init(new SecretKeySpec(key(context, "signature"), "HmacSHA256"));
            return HashUtil.hex(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the plain text, or null when the data cannot be decrypted. */
    public static String decrypt(Context context, String data, String token) {
        try {
            byte[] raw = Base64.decode(data.trim(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes of the decoded data are taken as the IV.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(context, token), "AES"),
                    new IvParameterSpec(Arrays.copyOf(raw, 16)));
            // Only the bytes after the IV are decrypted; bad Base64, a wrong key or bad padding
            // all end in the catch and give null.
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
