/*
 * Holds the sources of one chapter, filled one by one through add and shown without ad rows. Each
 * row shows the title and description.
 */
package app.core.ui.adapter;

import app.adapter.AdRowAdapter;
import app.adapter.CardHolder;

import com.google.guava.model.moviehd.DataMovieHD;

import java.util.Collections;

/**
 * The sources found for one HD chapter; a tap hands the source to the listener set last.
 */
public class SourceList extends AdRowAdapter<DataMovieHD> {
    private OnSourceSelect listener;

    public SourceList() {
        super(null, null);
    }

    public void setOnSelect(OnSourceSelect listener) {
        this.listener = listener;
    }

    public void add(DataMovieHD item) {
        addItems(Collections.singletonList(item));
    }

    @Override
    protected void bindItem(CardHolder holder, DataMovieHD item) {
        // The listener is read at tap time, not bind time, so one set after binding still applies.
        // With no listener the tap does nothing.
        holder.bind(item.title, item.desc, null, v -> {
            if (listener != null) listener.onSelect(item);
        });
    }

    public interface OnSourceSelect {
        void onSelect(DataMovieHD source);
    }
}
