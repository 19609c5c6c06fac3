// The stand-in server's side of the app's protocol (see Core and HashUtil in the app): it checks
// the HMAC signatures of requests and encrypts replies the way the app decrypts them.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] appKey(String pkg, String token) {
        return digest("SHA-256", pkg + ":" + (token == null ? "" : token));
    }

    /** The signature the app puts on a request body. */
    public static String signature(String pkg, String json) {
        return hmac(appKey(pkg, "signature"), json);
    }

    /** A reply or config secret as the app's Core.decrypt reads it. */
    public static String encrypt(String pkg, String token, String plain) {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        byte[] body = aes(appKey(pkg, token), iv, plain);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** A payload as the app's HashUtil.decryptPayload reads it. */
    public static String encryptPayload(String plain, String key, String iv) {
        return Base64.getEncoder().encodeToString(aes(digest("SHA-256", key), digest("MD5", iv), plain));
    }

    private static byte[] aes(byte[] key, byte[] iv, String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomToken() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }
}
