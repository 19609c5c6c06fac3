package com.google.guava.utility;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

public class CookieDecryptor {

    public interface DecryptCallback {
        void onDecrypted(String decryptedValue);
    }

    public static void decryptAsync(Context context, okhttp3.Response response, DecryptCallback callback) {
        new Handler().post(() -> {
            String decrypted = null;
            try {
                if (response != null && response.body() != null) {
                    String token = response.header("X-Csrf-Token");
                    String raw = response.body().source().readUtf8();
                    if (raw != null && token != null) {
                        decrypted = Core.decrypt(context, raw, token);
                    }
                }
            } catch (IOException e) {
            }
            callback.onDecrypted(decrypted);
        });
    }
}
