/*
 * A titled list dialog over the archive's file names. The tapped index is looked up in fileNames,
 * so that list must not change while the dialog is open.
 */
package app.ui.common.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * Lists the files of a subtitle archive and hands on the name of the one chosen.
 */
public class ChooseSubtitleDialog {
    private final AlertDialog dialog;

    public ChooseSubtitleDialog(Context context, ArrayList<String> fileNames, OnChoose listener) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("Choose a subtitle")
                .setItems(fileNames.toArray(new String[0]), (d, which) -> listener.onChoose(fileNames.get(which)))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnChoose {
        void onChoose(String fileName);
    }
}
