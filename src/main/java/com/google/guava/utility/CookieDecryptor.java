package com.google.guava.utility;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

public class CookieDecryptor {

    public interface DecryptCallback {
        void onDecrypted(String decryptedValue);
    }

    public static void decryptAsync(Context context, okhttp3.a0 response, DecryptCallback callback) {
        new Handler().post(() -> {
            String decrypted = null;
            try {
                if (response != null && response.a() != null) {
                    String token = response.b("X-Csrf-Token");
                    String raw = response.a().m().p();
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
