/*
 * Builds a dialog from a Promote's title and message with a Close button. It adds an opening
 * button only when the promotion carries a URL.
 */
package app.main.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.guava.model.config.Promote;

/**
 * Shows the promotion of the config; its button opens the promoted link.
 */
public class PromoteDialog {
    private final AlertDialog dialog;

    public PromoteDialog(Context context, Promote promote) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(promote.title)
                .setMessage(promote.message)
                .setNegativeButton("Close", null);
        if (promote.url != null) {
            // The button text falls back to "Open" when the promotion gives none.
            builder.setPositiveButton(promote.button != null ? promote.button : "Open", (d, which) -> {
                try {
                    // NEW_TASK lets the view intent start from a non-activity context. Any
                    // failure, such as no app for the URL, is swallowed.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promote.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ignored) {
                }
            });
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
