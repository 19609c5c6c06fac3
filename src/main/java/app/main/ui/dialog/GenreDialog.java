/*
 * A titled list dialog over the given genre names. The tapped index is passed straight on, so it
 * matches the position in the genres array.
 */
package app.main.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Lists the genres and hands on the position of the one chosen.
 */
public class GenreDialog {
    private final AlertDialog dialog;

    public GenreDialog(Context context, String[] genres, OnGenre listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("Genre")
                .setItems(genres, (d, which) -> listener.onGenre(which))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnGenre {
        void onGenre(int position);
    }
}
