/*
 * Shows local files by name and formatted size, with no banner rows and no click action.
 */
package app.main.ui.adapter;

import app.adapter.AdRowAdapter;
import app.adapter.CardHolder;

import com.google.guava.utility.AppUtils;

import java.io.File;
import java.util.Arrays;

/**
 * The subtitle files kept on the phone, with their sizes.
 */
public class LocalSubtitleAdapter extends AdRowAdapter<File> {

    public LocalSubtitleAdapter() {
        super(null, null);
    }

    public void addItems(File[] files) {
        // Wraps the array in a fixed-size list for the list-based addItems; the array must not be
        // null.
        addItems(Arrays.asList(files));
    }

    @Override
    protected void bindItem(CardHolder holder, File file) {
        holder.bind(file.getName(), AppUtils.formatFileSize(file.length()), null, null);
    }
}
