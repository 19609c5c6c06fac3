/*
 * Builds the menu from three flags, keeping labels and action codes in two lists filled in step. A
 * tapped index thus maps back to its code.
 */
package app.core.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What to do with a source: 0 play, 1 download, 2 open in another app, 3 copy the link, 4 cast.
 * Download is offered for direct files only; a source that needs its cookies cannot be handed to
 * another app or copied; cast only where allowed.
 */
public class ActionDialog {
    private final AlertDialog dialog;

    public ActionDialog(Context context, boolean direct, boolean needsCookies, boolean allowCast, OnAction listener) {
        List<String> labels = new ArrayList<>();
        List<Integer> actions = new ArrayList<>();
        labels.add("Play");
        actions.add(0);
        if (direct) {
            labels.add("Download");
            actions.add(1);
        }
        if (!needsCookies) {
            labels.add("Open with another app");
            actions.add(2);
            labels.add("Copy link");
            actions.add(3);
        }
        if (allowCast) {
            labels.add("Cast");
            actions.add(4);
        }
        // which indexes the labels, and actions.get(which) turns it into the code. With direct
        // false, needsCookies true and allowCast true, the menu is Play and Cast, and tapping the
        // second row hands on 4.
        dialog = new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[0]), (d, which) -> listener.onAction(actions.get(which)))
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnAction {
        void onAction(int action);
    }
}
