/*
 * The constructor adds every group's people in the HashMap's iteration order, so the groups follow
 * no fixed order. Ad rows follow the AdsConfig's ad setting and thumbnails follow its
 * showThumbnail flag.
 */
package app.adapter;

import android.content.Context;

import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.imdb.CastCrew;
import com.google.guava.utility.AdManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cast and crew of a title, group after group; a tap hands the person on.
 */
public class CastCrewAdapter extends AdRowAdapter<CastCrew.Job> {
    private final OnPersonClick listener;
    private final boolean thumbnails;

    public CastCrewAdapter(Context context, HashMap<String, List<CastCrew.Job>> groups, AdsConfig adsConfig, AdManager adManager, OnPersonClick listener) {
        super(adsConfig == null ? null : adsConfig.adSetting, adManager);
        this.listener = listener;
        // Without a config thumbnails are shown; with one, they are shown only when showThumbnail
        // is TRUE.
        this.thumbnails = adsConfig == null || Boolean.TRUE.equals(adsConfig.showThumbnail);
        for (Map.Entry<String, List<CastCrew.Job>> group : groups.entrySet()) {
            addItems(group.getValue());
        }
    }

    @Override
    protected void bindItem(CardHolder holder, CastCrew.Job person) {
        // The subtitle is the characters joined by commas, so [A, B] gives "A, B". With no
        // characters it falls back to the job, then to the category.
        String role = person.characters != null && !person.characters.isEmpty()
                ? String.join(", ", person.characters) : person.job != null ? person.job : person.category;
        holder.bind(person.name, role, thumbnails && person.image != null ? person.image.url : null, v -> listener.onClick(person));
    }

    public interface OnPersonClick {
        void onClick(CastCrew.Job person);
    }
}
