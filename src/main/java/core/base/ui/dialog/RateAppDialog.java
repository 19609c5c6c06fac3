/*
 * Shows the rating prompt when the store allows it and enough time has passed; the buttons write
 * the outcome back to the PreferenceStore, which the next show reads.
 */
package core.base.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PreferenceStore;

/**
 * Asks for a rating once the app has been used for RATE_AFTER_MS since the last time it asked;
 * "Rate" and "Never" stop it for good, "Later" starts the wait again.
 */
public class RateAppDialog {
    /**
     * Three days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    static final long RATE_AFTER_MS = 3L * 24 * 60 * 60 * 1000;
    private final Context context;
    private final PreferenceStore config;

    public RateAppDialog(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }

    public void show() {
        // Returns while rating is switched off, or while fewer than RATE_AFTER_MS have passed
        // since getRateTime; a time saved two days ago still returns.
        if (!config.isRateShown() || System.currentTimeMillis() - config.getRateTime() < RATE_AFTER_MS) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you enjoy the app? Please rate it.")
                .setPositiveButton("Rate", (d, which) -> {
                    // Switched off before the store opens, so a failed launch, whose exception is
                    // ignored, still doesn't ask again.
                    config.setRateShown(false);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.format(MessageStrings.storeUrlFormat, context.getPackageName()))));
                    } catch (Exception ignored) {
                    }
                })
                .setNeutralButton("Later", (d, which) -> config.updateRateTime())
                .setNegativeButton("Never", (d, which) -> config.setRateShown(false))
                .show();
    }
}
