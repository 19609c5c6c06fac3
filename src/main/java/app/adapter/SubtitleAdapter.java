/*
 * setSubtitles rebuilds the list from a SubList: listCountry gives the language order and
 * mapSubscene the rows of each language. Each row shows the title and the language.
 */
package app.adapter;

import com.google.guava.model.config.AdSetting;
import com.google.guava.model.subscene.SubList;
import com.google.guava.model.subscene.Subscene;
import com.google.guava.utility.AdManager;

import java.util.List;

/**
 * Subtitle pages of the subtitle site: search results, or one title's subtitles by language. A
 * tap hands on the title and the page URL.
 */
public class SubtitleAdapter extends AdRowAdapter<Subscene> {
    private final OnSubtitleClick listener;

    public SubtitleAdapter(AdSetting adSetting, AdManager adManager, OnSubtitleClick listener) {
        super(adSetting, adManager);
        this.listener = listener;
    }

    /** Lists the subtitles language after language, in the order the languages were found. */
    public void setSubtitles(SubList list) {
        clear();
        for (String language : list.listCountry) {
            List<Subscene> group = list.mapSubscene.get(language);
            // A language with no entry in the map is skipped.
            if (group != null) {
                // Groups are appended one after another, so ad rows keep their spacing across
                // language boundaries.
                addItems(group);
            }
        }
    }

    @Override
    protected void bindItem(CardHolder holder, Subscene item) {
        // The tap hands on only the title and the page URL, not the whole Subscene.
        holder.bind(item.title, item.language, null, v -> listener.onClick(item.title, item.url));
    }

    public interface OnSubtitleClick {
        void onClick(String title, String url);
    }
}
