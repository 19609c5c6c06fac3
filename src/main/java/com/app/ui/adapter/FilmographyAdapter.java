/*
 * setItems rebuilds the list from a map of category groups, in the HashMap's iteration order.
 * super(null, null) leaves out banner rows whatever the constructor is given.
 */
package com.app.ui.adapter;

import android.content.Context;

import app.adapter.AdRowAdapter;
import app.adapter.CardHolder;

import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.enums.TitleType;
import com.google.guava.model.imdb.Filmography;
import com.google.guava.utility.AdManager;

import java.util.HashMap;
import java.util.List;

/**
 * A person's titles, category after category; a tap hands the title on. It has no ad rows.
 */
public class FilmographyAdapter extends AdRowAdapter<Filmography> {
    private final OnFilmographyClick listener;

    public FilmographyAdapter(Context context, AdsConfig adsConfig, AdManager adManager, OnFilmographyClick listener) {
        super(null, null);
        this.listener = listener;
    }

    public void setItems(HashMap<String, List<Filmography>> groups) {
        clear();
        for (List<Filmography> group : groups.values()) {
            addItems(group);
        }
    }

    @Override
    protected void bindItem(CardHolder holder, Filmography item) {
        // Category Actor with year 2010 gives "Actor · 2010 · " followed by the type text. A year
        // of 0 or less drops the middle part.
        String subtitle = item.category + (item.year > 0 ? " · " + item.year : "") + " · " + TitleType.desc(item.titleType);
        holder.bind(item.title, subtitle, null, v -> listener.onClick(item));
    }

    public interface OnFilmographyClick {
        void onClick(Filmography filmography);
    }
}
