/*
 * Binds each Movie with its year as subtitle and its poster as picture, with banner rows when the
 * config allows them.
 */
package app.adapter;

import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.movie.Movie;
import com.google.guava.utility.AdManager;

/**
 * The grid of movies and shows of the app's own API; a tap hands the movie on.
 */
public class MovieAdapter extends AdRowAdapter<Movie> {
    private final OnMovieClick listener;

    public MovieAdapter(AdsConfig adsConfig, AdManager adManager, OnMovieClick listener) {
        super(adsConfig == null ? null : adsConfig.adSetting, adManager);
        this.listener = listener;
    }

    @Override
    protected void bindItem(CardHolder holder, Movie movie) {
        holder.bind(movie.title, movie.year, movie.poster, v -> listener.onClick(movie));
        // Set after bind so each card shows the movie's own colour until the poster loads. A null
        // year hides the subtitle.
        holder.image.getHierarchy().setPlaceholderImage(new android.graphics.drawable.ColorDrawable(movie.color));
    }

    public interface OnMovieClick {
        void onClick(Movie movie);
    }
}
