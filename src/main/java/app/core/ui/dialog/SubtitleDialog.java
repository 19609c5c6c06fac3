/*
 * Builds a two-button dialog. Send opens a mailto intent to the address from PreferenceStore, with
 * the title as subject and the message as body.
 */
package app.core.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.guava.utility.PreferenceStore;

/**
 * Shows a report about a title and, when sent, mails it to the app's configured address.
 */
public class SubtitleDialog {
    private final AlertDialog dialog;

    public SubtitleDialog(Context context, PreferenceStore config, String title, String message, int mode) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Send", (d, which) -> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.getEmail()));
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        // A failure to start the activity, such as no app handling mailto, is
                        // swallowed, so Send then only closes the dialog.
                        context.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
