/*
 * A DialogFragment that flattens the video, audio and text track lists into one item list. A
 * parallel list of TrackFormat entries lets a tapped index find its format. A choice marks that
 * format selected within its own kind, then reports the selected format of every kind, and the
 * dialog closing afterwards triggers onPlay. setTracks must be called before the dialog is
 * created, since the lists are read only in onCreateDialog.
 */
package app.media.player.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.guava.model.player.ListTrackFormat;
import com.google.guava.model.player.TrackFormat;
import com.google.guava.model.player.TrackSelected;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's track menu: the video, audio and text tracks (local subtitle files among them).
 * Choosing one hands on the whole selection, the chosen track with the ones still selected in the
 * other kinds; closing the menu lets playback go on.
 */
public class TrackMenu extends DialogFragment {
    private Listener listener;
    /**
     * The TrackFormat objects set here are shared with the caller, and their selected flags are
     * changed in place.
     */
    private ListTrackFormat tracks = new ListTrackFormat();

    public static TrackMenu create(Listener listener) {
        TrackMenu menu = new TrackMenu();
        menu.listener = listener;
        return menu;
    }

    public void setTracks(ListTrackFormat tracks) {
        this.tracks = tracks;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<TrackFormat> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        addEntries("Video", tracks.listVideo, entries, labels);
        addEntries("Audio", tracks.listAudio, entries, labels);
        addEntries("Subtitle", tracks.listText, entries, labels);
        return new AlertDialog.Builder(requireContext())
                .setItems(labels.toArray(new String[0]), (d, which) -> choose(entries.get(which)))
                .create();
    }

    private void addEntries(String kind, List<TrackFormat> list, List<TrackFormat> entries, List<String> labels) {
        for (TrackFormat format : list) {
            entries.add(format);
            // A selected track gets a check-mark prefix, as in "✓ Audio: English".
            labels.add((format.selected ? "✓ " : "") + kind + ": " + format.title);
        }
    }

    private void choose(TrackFormat chosen) {
        for (List<TrackFormat> list : List.of(tracks.listVideo, tracks.listAudio, tracks.listText)) {
            // contains uses equals, so only the kind holding the chosen format is reset: the
            // chosen one becomes true and every other in that kind false.
            if (list.contains(chosen)) {
                for (TrackFormat format : list) format.selected = format == chosen;
            }
        }
        TrackSelected selected = new TrackSelected();
        selected.trackFormatVideo = selectedOf(tracks.listVideo);
        selected.trackFormatAudio = selectedOf(tracks.listAudio);
        selected.trackFormatText = selectedOf(tracks.listText);
        listener.onTrackSelected(selected);
    }

    /**
     * Returns the first selected format, or null when a kind has none.
     */
    private static TrackFormat selectedOf(List<TrackFormat> list) {
        for (TrackFormat format : list) {
            if (format.selected) return format;
        }
        return null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // An item tap also dismisses the AlertDialog, so this runs after onTrackSelected as well
        // as on cancel.
        listener.onPlay();
    }

    public interface Listener {
        void onTrackSelected(TrackSelected trackSelected);

        void onPlay();
    }
}
