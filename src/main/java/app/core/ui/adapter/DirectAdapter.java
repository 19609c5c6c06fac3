/*
 * Lists DataDL sources added one at a time, with no banner rows. Each row shows the title and
 * description, and a tap passes the DataDL to OnStreamSelect.
 */
package app.core.ui.adapter;

import app.adapter.AdRowAdapter;
import app.adapter.CardHolder;

import com.google.guava.model.main.DataDL;

import java.util.Collections;

/**
 * A list of stream sources (direct files, DASH or M3U8 streams) with their title and
 * description; a tap hands the source on.
 */
public class DirectAdapter extends AdRowAdapter<DataDL> {
    private final OnStreamSelect listener;

    public DirectAdapter(OnStreamSelect listener) {
        super(null, null);
        this.listener = listener;
    }

    public void addItem(DataDL dataDL) {
        addItems(Collections.singletonList(dataDL));
    }

    @Override
    protected void bindItem(CardHolder holder, DataDL item) {
        // String.valueOf turns the title into text whatever its type. A null description hides the
        // subtitle.
        holder.bind(String.valueOf(item.movieTitle), item.movieDesc == null ? null : item.movieDesc.toString(), null,
                v -> listener.onSelect(item));
    }

    public interface OnStreamSelect {
        void onSelect(DataDL stream);
    }
}
