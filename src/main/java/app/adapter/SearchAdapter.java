/*
 * Binds IMDb titles with a year-and-type subtitle and an optional image. Ad rows follow the
 * AdsConfig, and the favourite and history adapters reuse this class.
 */
package app.adapter;

import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.enums.TitleType;
import com.google.guava.model.imdb.Title;
import com.google.guava.utility.AdManager;

/**
 * The grid of IMDb titles (search results, most popular); a tap hands the title on.
 */
public class SearchAdapter extends AdRowAdapter<Title> {
    private final OnTitleClick listener;

    public SearchAdapter(AdsConfig adsConfig, AdManager adManager, OnTitleClick listener) {
        super(adsConfig == null ? null : adsConfig.adSetting, adManager);
        this.listener = listener;
    }

    @Override
    protected void bindItem(CardHolder holder, Title title) {
        // Year 2010 gives "2010 " followed by the type text, while a year of 0 or less leaves only
        // the type. The subtitle is therefore never null and always shown.
        String subtitle = (title.year > 0 ? title.year + " " : "") + TitleType.desc(title.titleType);
        holder.bind(title.title, subtitle, title.image != null ? title.image.url : null, v -> listener.onClick(title));
    }

    public interface OnTitleClick {
        void onClick(Title title);
    }
}
