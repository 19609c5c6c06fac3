/*
 * Binds each ChapterHD to a row holding a title and a nested RecyclerView for its sources. On a
 * tap of a collapsed row, the adapter hands the chapter, a fresh empty SourceList, the nested list
 * and the title to OnChapterSelect. Loading the sources, showing the list and changing the arrow
 * are left to that listener. The adapter itself only collapses an open row and resets its arrow.
 */
package app.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.guava.model.moviehd.ChapterHD;

import org.galrovel.onlines.androidfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of an HD title. Each row holds its own source list, hidden until the chapter's
 * links are loaded; a tap on a collapsed row asks for them, a tap on an open row closes it.
 */
public class ChaptersAdapter extends RecyclerView.Adapter<ChaptersAdapter.ViewHolder> {
    /**
     * Used only to build the layout managers of the nested lists.
     */
    private final Context context;
    private final List<ChapterHD> chapters = new ArrayList<>();
    /**
     * May stay null, in which case a collapsed row ignores taps.
     */
    private OnChapterSelect listener;

    public ChaptersAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelect(OnChapterSelect listener) {
        this.listener = listener;
    }

    public void setChapters(List<ChapterHD> list) {
        chapters.clear();
        // The chapters are copied into this adapter's own list, so later changes to the caller's
        // list show only after another setChapters.
        chapters.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        chapters.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChapterHD chapter = chapters.get(position);
        holder.title.setText(chapter.title);
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_arrow_right, 0, 0, 0);
        // Every bind creates a new, empty SourceList and layout manager. A rebound row therefore
        // starts collapsed, and any sources loaded earlier are dropped.
        SourceList links = new SourceList();
        holder.links.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off so the inner list moves with the outer one instead of scrolling
        // on its own.
        holder.links.setNestedScrollingEnabled(false);
        holder.links.setAdapter(links);
        holder.links.setVisibility(View.GONE);
        holder.title.setOnClickListener(v -> {
            // Openness is read from the nested list's visibility, the row's only state, and only
            // the listener's code makes that list visible.
            if (holder.links.getVisibility() == View.VISIBLE) {
                holder.links.setVisibility(View.GONE);
                holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_arrow_right, 0, 0, 0);
            } else if (listener != null) {
                listener.onSelect(chapter, links, holder.links, holder.title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView title;
        final RecyclerView links;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.chapter_title);
            links = view.findViewById(R.id.chapter_links);
        }
    }

    public interface OnChapterSelect {
        void onSelect(ChapterHD chapter, SourceList links, RecyclerView rv, AppCompatTextView title);
    }
}
