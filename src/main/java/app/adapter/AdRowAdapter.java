/*
 * Keeps one flat list in which a null entry is a banner row and any other entry is an item.
 * addItems builds the list, the view-type and span checks read the nulls, and binding either shows
 * a banner through AdManager or calls the subclass's bindItem. Items themselves must therefore not
 * be null.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.guava.model.config.AdSetting;
import com.google.guava.utility.AdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of card rows that, when its ad setting asks for it, puts a full-width banner row after
 * every AD_EVERY items. Subclasses bind their items and say what a tap hands on.
 */
public abstract class AdRowAdapter<T> extends RecyclerView.Adapter<CardHolder> {
    static final int AD_EVERY = 9;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private final List<T> rows = new ArrayList<>();
    private final boolean adRows;
    private final AdManager adManager;

    protected AdRowAdapter(AdSetting adSetting, AdManager adManager) {
        // Banner rows need both objects and an adList of TRUE; a null adList counts as off.
        this.adRows = adManager != null && adSetting != null && Boolean.TRUE.equals(adSetting.adList);
        this.adManager = adManager;
    }

    protected abstract void bindItem(CardHolder holder, T item);

    public void addItems(List<T> items) {
        int start = rows.size();
        for (T item : items) {
            // AD_EVERY 9 gives a period of 10, so a null goes in whenever the list already holds
            // 9, 19, 29 and so on rows. For example, 20 items give items at 0 to 8, an ad at 9,
            // items at 10 to 18, an ad at 19 and an item at 20. The test uses the total size, so
            // the pattern carries on across calls. An ad is only added in front of a following
            // item.
            if (adRows && rows.size() % (AD_EVERY + 1) == AD_EVERY) {
                rows.add(null);
            }
            rows.add(item);
        }
        // The inserted range counts the ad rows as well as the items.
        notifyItemRangeInserted(start, rows.size() - start);
    }

    public void clear() {
        rows.clear();
        notifyDataSetChanged();
    }

    /** Ad rows take the whole width of a grid. */
    public boolean isFullSpan(int position) {
        return position >= 0 && position < rows.size() && rows.get(position) == null;
    }

    @Override
    public int getItemViewType(int position) {
        return isFullSpan(position) ? TYPE_AD : TYPE_ITEM;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        T item = rows.get(position);
        if (item == null) {
            // bind clears the subtitle, image and click and hides the slot, so the slot must be
            // shown after it.
            holder.bind("", null, null, null);
            holder.title.setVisibility(android.view.View.GONE);
            holder.ad.setVisibility(android.view.View.VISIBLE);
            adManager.showMediumBanner(holder.ad);
        } else {
            // Undoes the hidden title in case this holder last showed a banner.
            holder.title.setVisibility(android.view.View.VISIBLE);
            bindItem(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
