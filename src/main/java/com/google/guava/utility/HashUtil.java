/*
 * Collects helpers for stream links: numeric source kinds and display labels, hex SHA-256 hashing,
 * AES payload decryption with a derived key and IV, quality, type and extension labels, and host
 * checks on URLs.
 */
package com.google.guava.utility;

import android.net.Uri;
import android.util.Base64;

import com.google.guava.model.config.ApiAccess;
import com.google.guava.model.config.MovieConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Source kinds and labels of stream links, and the hashing and payload decryption of the HD API.
 */
public class HashUtil {
    public static final int SOURCE_DIRECT = 0;
    public static final int SOURCE_DATA = 1;
    public static final int SOURCE_DASH = 2;
    public static final int SOURCE_M3U8 = 3;

    public static final String SOURCE_STREAM = "Stream";
    public static final String SOURCE_YOUTUBE = "YouTube";
    public static final String SOURCE_PHOTO = "Google Photos";
    public static final String SOURCE_DIRECT_LINK = "Direct Link";

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x on a byte prints its unsigned value in two digits, so -1 gives ff and 10 gives 0a.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** SHA-256 of the text, as lower-case hex. */
    public static String hash(String text) {
        try {
            // The result is always 64 hex characters, since SHA-256 gives 32 bytes.
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // An empty string stands for failure here, while decryptPayload uses null.
            return "";
        }
    }

    /**
     * Decrypts Base64 AES-CBC text under SHA-256 of the key and MD5 of the IV text; null when it
     * cannot.
     */
    public static String decryptPayload(String cipherText, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // SHA-256 gives a 32-byte AES-256 key and MD5 gives a 16-byte IV, exactly the AES
            // block size; unlike Core, the IV is not carried in the data.
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec(MessageDigest.getInstance("MD5").digest(iv.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String resolveIv(MovieConfig config) {
        return config.privateIv;
    }

    public static String resolveKey(MovieConfig config) {
        return config.playerIv;
    }

    public static String qualityLabel(Integer quality) {
        // null, 0 or a negative value give "SD"; 1080 gives "1080p".
        return quality == null || quality <= 0 ? "SD" : quality + "p";
    }

    public static String videoTypeLabel(Integer videoType) {
        if (videoType == null) return "Video";
        switch (videoType) {
            case 1:
                return "MP4";
            case 2:
                return "MKV";
            case 3:
                return "WEBM";
            case 4:
                return "AVI";
            default:
                return "Video";
        }
    }

    /**
     * Uses the same numbering as videoTypeLabel, but type 1 and unknown types both get .mp4.
     */
    public static String extensionOf(Integer type) {
        if (type == null) return ".mp4";
        switch (type) {
            case 2:
                return ".mkv";
            case 3:
                return ".webm";
            case 4:
                return ".avi";
            default:
                return ".mp4";
        }
    }

    /** Whether the URL is on the app's own API host. */
    public static boolean matches(ApiAccess access, String url) {
        // The authority includes any port, so a URL with host:port matches only a host value
        // written the same way; case is ignored.
        return access != null && access.host != null && url != null && access.host.equalsIgnoreCase(Uri.parse(url).getAuthority());
    }

    /** Whether the URL is on the host of any of the listed URLs. */
    public static boolean matchesAny(List<String> urls, String url) {
        if (urls == null || url == null) return false;
        // A URL with no authority, such as a bare path, makes host null and so never matches.
        String host = Uri.parse(url).getAuthority();
        for (String item : urls) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(item).getAuthority())) return true;
        }
        return false;
    }
}
