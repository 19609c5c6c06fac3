/*
 * Reads and drives RecyclerView and SwipeRefreshLayout as a user would, without needing layout.
 * row binds a fresh holder for a position, and titles and tap build on it. field reaches private
 * fields so that scrolled and pull can call the registered listeners directly.
 */
package org.galrovel.onlines.androidfree;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardHolder;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the card rows of a list as a user sees them. */
final class Lists {
    private Lists() {
    }

    @SuppressWarnings("unchecked")
    static CardHolder row(RecyclerView list, int position) {
        // Each call creates and binds a new holder, so rows come from the adapter's data even when
        // they are not laid out; the cast assumes the adapter holds CardHolder rows.
        RecyclerView.Adapter<CardHolder> adapter = (RecyclerView.Adapter<CardHolder>) list.getAdapter();
        CardHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // The item count is read again on each pass, and each item is bound once.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(row(list, i).title.getText().toString());
        }
        return titles;
    }

    /** A private field of a library view, as its listener hands it out to a user's gesture. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> declaring, String name) {
        // Reflection failures are rethrown as IllegalStateException so callers need not declare
        // checked exceptions.
        try {
            java.lang.reflect.Field field = declaring.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets a list report that the user stopped scrolling, as at its end. */
    static void scrolled(RecyclerView list) {
        // Every listener in RecyclerView's private listener list gets SCROLL_STATE_IDLE, which the
        // screens under test answer by asking for the next page.
        List<RecyclerView.OnScrollListener> listeners = field(list, RecyclerView.class, "mScrollListeners");
        for (RecyclerView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** Pulls a list down to refresh it. */
    static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh) {
        // Refreshing is set first, as in a real pull, so tests can check that the screen turns it
        // off when loading ends.
        refresh.setRefreshing(true);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener =
                field(refresh, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class, "mListener");
        listener.onRefresh();
    }

    static void tap(RecyclerView list, int position) {
        // Clicks the card of a freshly bound holder, which runs the adapter's click handling for
        // that position.
        row(list, position).card.performClick();
    }
}
