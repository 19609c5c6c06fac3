package com.app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardHolder;

import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.enums.TitleType;
import com.google.guava.model.imdb.Filmography;
import com.google.guava.utility.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A person's titles, category after category; a tap hands the title on.
 */
public class FilmographyAdapter extends RecyclerView.Adapter<CardHolder> {
    private final List<Filmography> items = new ArrayList<>();
    private final OnFilmographyClick listener;

    public FilmographyAdapter(Context context, AdsConfig adsConfig, AdManager adManager, OnFilmographyClick listener) {
        this.listener = listener;
    }

    public void setItems(HashMap<String, List<Filmography>> groups) {
        items.clear();
        for (Map.Entry<String, List<Filmography>> group : groups.entrySet()) {
            items.addAll(group.getValue());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Filmography item = items.get(position);
        String subtitle = item.category + (item.year > 0 ? " · " + item.year : "") + " · " + TitleType.desc(item.titleType);
        holder.bind(item.title, subtitle, null, v -> listener.onClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFilmographyClick {
        void onClick(Filmography filmography);
    }
}
