/*
 * Builds the list dialog once in the constructor from the video's encodings; show can then be
 * called as often as needed, and a tap turns the matching encoding into a Stream for the listener.
 */
package core.base.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.guava.model.imdb.Encoding;
import com.google.guava.model.imdb.Video;
import com.google.guava.model.player.Stream;

/**
 * Lists the encodings of a video and hands on the chosen one as a stream: an HLS playlist as type
 * 2, a DASH manifest as type 1, anything else as a progressive stream.
 */
public class StreamSelectDialog {
    private final AlertDialog dialog;

    public StreamSelectDialog(Context context, Video video, OnStream listener) {
        String[] labels = new String[video.encodings.size()];
        for (int i = 0; i < labels.length; i++) {
            Encoding encoding = video.encodings.get(i);
            // Definition then MIME type, for example "1080p video/mp4"; a null definition leaves
            // only the type.
            labels[i] = (encoding.definition != null ? encoding.definition + " " : "") + encoding.mimeType;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(video.videoTitle)
                .setItems(labels, (d, which) -> {
                    // which indexes encodings directly, since the labels were built in the same
                    // order.
                    Encoding encoding = video.encodings.get(which);
                    Stream stream = new Stream();
                    stream.title = video.videoTitle;
                    stream.url = encoding.play;
                    // Exact, case-sensitive match on the MIME type; any other value, null
                    // included, gives 0.
                    stream.type = "application/x-mpegURL".equals(encoding.mimeType) ? 2
                            : "application/dash+xml".equals(encoding.mimeType) ? 1 : 0;
                    listener.onStream(stream);
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnStream {
        void onStream(Stream stream);
    }
}
