/*
 * Builds a dialog around one multi-line EditText. Send passes its text to OnSend, and Cancel
 * closes without a callback.
 */
package app.main.ui.dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for the text of a mail to the app's makers and hands it on when sent.
 */
public class EmailDialog {
    private final AlertDialog dialog;

    public EmailDialog(Context context, OnSend listener) {
        EditText input = new EditText(context);
        input.setHint("Your message");
        input.setMinLines(3);
        dialog = new AlertDialog.Builder(context)
                .setTitle("Email Us")
                .setView(input)
                .setPositiveButton("Send", (d, which) -> listener.onSend(input.getText().toString()))
                .setNegativeButton("Cancel", null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnSend {
        void onSend(String message);
    }
}
