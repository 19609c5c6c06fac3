/*
 * Static helpers shared across the app: app restart and screen transitions, toasts and the
 * clipboard, network and package checks, user-agent lookup, number, size and query-string parsing,
 * and HTTP client construction. buildOkHttpClient reads the pinning list from PreferenceStore and
 * decrypts each entry with Core before using it. Request models such as Post read the static
 * fields at the top when they are built.
 */
package com.google.guava.utility;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class AppUtils {

    /**
     * Post reads this and sourceName when each post is constructed, so a change affects only posts
     * created afterwards.
     */
    public static int cyroseVersion = 164;

    public static int revision = 5;

    public static String sourceName = "GOOGLE";

    /**
     * Opens the home screen in a new cleared task, finishes this activity and its affinity stack,
     * then kills the process; no code after this call runs.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.finishAffinity();
        // Killing the process after finishing the activities means the next launch starts in a
        // fresh process, with all static state reset.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Applies the fixed enter animation pair; a null activity is a no-op.
     */
    public static void applyTransitionEnter(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(2130771998, 2130772002);
        }
    }

    /**
     * Applies the fixed exit animation pair; a null activity is a no-op.
     */
    public static void applyTransitionExit(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(2130771997, 2130772003);
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true while a network is connected or connecting. Without a ConnectivityManager it
     * shows a toast and returns false; with no active network it returns false silently.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } else showToast(context, MessageStrings.networkUnavailable);
        return false;
    }

    /**
     * Prefers the WebView default user agent; if WebSettings throws a RuntimeException, the fixed
     * string is kept.
     */
    public static String defaultUserAgent(Context context) {
        String userAgent = "Mozilla/5.0 (Linux; Android 8.1.0; Nexus 5X Build/OPP6.171019.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36";
        try {
            userAgent = android.webkit.WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException ignored) {
        }
        return userAgent;
    }

    /**
     * The package counts as installed when the package manager can look it up;
     * NameNotFoundException means it is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares this app's package name with one fixed name.
     */
    public static boolean isOfficialApp(Context context) {
        return context.getPackageName().equals("com.cyrosehd.androidstreaming.movies");
    }

    /**
     * Returns 0 for anything Integer.valueOf rejects, including null, "", "12a" and numbers beyond
     * int range; "42" gives 42.
     */
    public static int safeParseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return 0;
    }

    /**
     * True when the downloads provider package exists and is not disabled by the system or the
     * user. Default and enabled states both count as enabled, and a missing package gives false.
     */
    public static boolean isDownloadManagerEnabled(Context appContext) {
        PackageManager pm = appContext.getPackageManager();
        try {
            pm.getPackageInfo("com.android.providers.downloads", PackageManager.GET_ACTIVITIES);
            int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
            return !((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    // video height for a format itag, 0 when unknown
    public static Integer itagToResolution(int itag) {
        if (itag == 0) return 0;
        // Example: 137 falls in the 1080 case, 22 in the 720 case, and an unlisted tag such as 1
        // gives 0.
        return switch (itag) {
            case 5, 36, 92, 132, 133, 218, 242, 331, 395 -> 240;
            case 6 -> 270;
            case 17, 91, 160, 219, 330, 394 -> 144;
            case 18, 35, 43, 82, 93, 100, 134, 167, 243, 332, 396 -> 360;
            case 34, 44, 59, 78, 83, 94, 101, 135, 168, 244, 245, 246, 333, 397 -> 480;
            case 22, 45, 84, 95, 102, 136, 169, 247, 298, 302, 334, 398 -> 720;
            case 37, 46, 85, 96, 137, 170, 248, 299, 303, 335, 399 -> 1080;
            case 264, 271, 308, 336, 400 -> 1440;
            case 138, 266, 313, 315, 337, 401 -> 2160;
            case 402 -> 2880;
            case 38 -> 3072;
            case 272 -> 4320;
            default -> 0;
        };
    }

    /**
     * The text serves as both clip label and content. A toast reports either success or that no
     * clipboard service exists.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(text, text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            showToast(context, MessageStrings.copiedToClipboard);
        } else showToast(context, MessageStrings.copyFailed);
    }

    /**
     * Uses the JVM http.agent property when it is set and non-empty, and otherwise the WebView
     * default from defaultUserAgent.
     */
    public static String getHttpAgent(Context context) {
        String hasAgent = System.getProperty("http.agent");
        if (hasAgent == null || hasAgent.isEmpty()) {
            return AppUtils.defaultUserAgent(context);
        }
        return hasAgent;
    }

    /**
     * Builds a client with optional certificate pinning, an ordered connection spec list and
     * 120-second connect, read and write timeouts. A null config, or a missing or empty pin list,
     * means no pinner is installed.
     */
    public static OkHttpClient buildOkHttpClient(Context context, PreferenceStore config) {
        CertificatePinner pinner = null;
        SSLContext sslContext;
        X509TrustManager trustManager;
        if (config != null) {
            // null until a config with a pinning list has been saved
            List<String> list = config.getSslPinning();
            if (list != null && list.size() > 0) {
                CertificatePinner.Builder builder = new CertificatePinner.Builder();
                for (String item : list) {
                    // Entries are stored encrypted. An entry that decrypts to null, or to text
                    // without the separator, is skipped.
                    item = Core.decrypt(context, item, null);
                    // entries are "host0000pin"
                    if (item != null && item.contains("0000")) {
                        // For example, "api.example.com0000sha256/abc=" splits into host
                        // "api.example.com" and pin "sha256/abc=".
                        String[] bag = item.split("0000");
                        builder.add(bag[0], bag[1]);
                    }
                }
                pinner = builder.build();
            }
        }
        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        specBuilder.tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2,
                TlsVersion.TLS_1_3);
        specBuilder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
        ConnectionSpec spec = specBuilder.build();
        List<ConnectionSpec> specs = new ArrayList<>();
        specs.add(spec);
        // OkHttp tries the specs in list order: the custom spec first, then COMPATIBLE_TLS as a
        // fallback after a handshake failure. CLEARTEXT lets plain http URLs connect.
        specs.add(ConnectionSpec.COMPATIBLE_TLS);
        specs.add(ConnectionSpec.CLEARTEXT);

        OkHttpClient.Builder cb = new OkHttpClient.Builder();
        cb.connectTimeout(120, TimeUnit.SECONDS);
        cb.readTimeout(120, TimeUnit.SECONDS);
        cb.writeTimeout(120, TimeUnit.SECONDS);
        cb.connectionSpecs(specs);
        // Only below API 22 is the socket factory replaced, with a TlsSocketFactory wrapping a
        // TLSv1.2 context and the platform default trust manager. If any lookup throws, the
        // builder keeps its default socket factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                cb.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager);
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                // skip
            }
        }

        // A pinner exists only when a non-empty list was read, and it then applies to every host
        // added above.
        if (pinner != null) {
            cb.certificatePinner(pinner);
        }
        cb.addInterceptor(chain -> chain.proceed(chain.request()));
        return cb.build();
    }

    /**
     * Only the connect timeout is set, to 10 seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    public static OkHttpClient buildShortTimeoutClient() {
        OkHttpClient.Builder cb = new OkHttpClient.Builder();
        cb.connectTimeout(10, TimeUnit.SECONDS);
        return cb.build();
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536 the ratio is about 1.058, which floors
     * to 1, so 1536 / 1024 = 1.5 and the result is "1.5 KB". Sizes of 0 or less give "0 B".
     */
    public static String formatFileSize(long size){
        if (size <= 0)
            return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // One optional decimal place with thousands grouping, so 1.26 shows as "1.3" and 2.0 as
        // "2".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Splits on & and then on =, decoding values as UTF-8. "a=1&b&c=x%20y" gives a→"1", b→"" and
     * c→"x y". A repeated key keeps its last value, keys are not decoded, and data must not be
     * null.
     */
    public static Map<String, String> parseQueryString(String data) {
        try {
            Map<String, String> query_pairs = new HashMap<>();
            String[] pairs = data.split("&");
            for (String pair : pairs) {
                String[] splitpair = pair.split("=");
                if (splitpair.length > 1) {
                    query_pairs.put(splitpair[0], URLDecoder.decode(splitpair[1], "UTF-8"));
                } else query_pairs.put(splitpair[0], "");
            }
            return query_pairs;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
