/*
 * Fills the title grid from FavoriteDatabase on creation and on every refresh, clearing it first.
 * The null AdsConfig means no banner rows even though an AdManager is given.
 */
package app.movies.core.adapter;

import app.adapter.SearchAdapter;
import app.database.FavoriteDatabase;

import com.google.guava.utility.AdManager;

/**
 * The favourites grid, read from FavoriteDatabase; refresh reads it again.
 */
public class FavoriteAdapter extends SearchAdapter {
    private final FavoriteDatabase database;

    public FavoriteAdapter(FavoriteDatabase database, AdManager adManager, OnTitleClick listener) {
        super(null, adManager, listener);
        this.database = database;
        refresh();
    }

    public void refresh() {
        clear();
        addItems(database.getAll());
    }
}
