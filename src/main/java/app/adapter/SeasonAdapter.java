/*
 * setSeasons flattens the seasons into one list, season by season. It first writes the season
 * number into each episode so that bindItem can label it.
 */
package app.adapter;

import android.content.Context;

import com.google.guava.model.config.AdSetting;
import com.google.guava.model.imdb.EpisodeList;
import com.google.guava.model.imdb.Season;
import com.google.guava.utility.AdManager;

import java.util.List;

/**
 * The episodes of a show, season after season in the order given; a tap hands the episode on.
 */
public class SeasonAdapter extends AdRowAdapter<EpisodeList> {
    private final OnEpisodeClick listener;

    public SeasonAdapter(Context context, AdSetting adSetting, AdManager adManager, OnEpisodeClick listener) {
        super(adSetting, adManager);
        this.listener = listener;
    }

    public void setSeasons(List<Season> seasons) {
        clear();
        for (Season season : seasons) {
            for (EpisodeList episode : season.episodes) {
                // This writes into the caller's EpisodeList objects, and bindItem reads the season
                // only from them.
                episode.season = season.season;
            }
            // Ad rows keep counting across seasons, since placement follows the total row count.
            addItems(season.episodes);
        }
    }

    @Override
    protected void bindItem(CardHolder holder, EpisodeList episode) {
        // Season 2, episode 5 gives "Season 2 Episode 5", and the card has no picture.
        holder.bind(episode.title, "Season " + episode.season + " Episode " + episode.episode, null, v -> listener.onClick(episode));
    }

    public interface OnEpisodeClick {
        void onClick(EpisodeList episode);
    }
}
