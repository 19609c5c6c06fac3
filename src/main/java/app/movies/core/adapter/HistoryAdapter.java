/*
 * Fills the title grid from HistoryDatabase, and refresh clears and reloads everything. It loads
 * once in the constructor and has no banner rows.
 */
package app.movies.core.adapter;

import app.adapter.SearchAdapter;
import app.database.HistoryDatabase;

/**
 * The history grid, read from HistoryDatabase; refresh reads it again.
 */
public class HistoryAdapter extends SearchAdapter {
    private final HistoryDatabase database;

    public HistoryAdapter(HistoryDatabase database, OnTitleClick listener) {
        super(null, null, listener);
        this.database = database;
        refresh();
    }

    public void refresh() {
        clear();
        addItems(database.getAll());
    }
}
