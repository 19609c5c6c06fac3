/*
 * Lists video files by name and size, without ad rows. The Stream for a file is built only when
 * its row is tapped.
 */
package app.movies.core.adapter;

import android.net.Uri;

import app.adapter.AdRowAdapter;
import app.adapter.CardHolder;

import com.google.guava.model.player.Stream;
import com.google.guava.utility.AppUtils;

import java.io.File;

/**
 * The video files of the phone; a tap hands on the file as a progressive stream.
 */
public class LocalMovieAdapter extends AdRowAdapter<File> {
    private final OnStreamClick listener;

    public LocalMovieAdapter(OnStreamClick listener) {
        super(null, null);
        this.listener = listener;
    }

    @Override
    protected void bindItem(CardHolder holder, File file) {
        holder.bind(file.getName(), AppUtils.formatFileSize(file.length()), null, v -> {
            Stream stream = new Stream();
            stream.title = file.getName();
            // The file's file: URI becomes the stream URL and its name the title, and type is set
            // to 0.
            stream.url = Uri.fromFile(file).toString();
            stream.type = 0;
            listener.onClick(stream);
        });
    }

    public interface OnStreamClick {
        void onClick(Stream stream);
    }
}
