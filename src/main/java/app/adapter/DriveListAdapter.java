/*
 * Shows one card per DataDL entry, each with a title and a nested vertical list of streams that
 * opens and closes when the card is tapped. addItem and clear change the backing list and notify
 * the RecyclerView. Binding sets a click handler that first asks content.ads to try an
 * interstitial. If the entry's streams are already loaded, the handler toggles them. Otherwise it
 * shows content.loading while DriveLoader fetches them, stores the result on the entry and
 * attaches a StreamAdapter, which reports choices through the StreamSelectListener. Loaded streams
 * live on the DataDL object itself, so they outlast rebinding and recycled holders.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.guava.R;
import com.google.guava.model.main.DataContentDL;
import com.google.guava.model.main.DataDL;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.DriveLoader;
import com.google.guava.utility.HashUtil;
import com.google.guava.utility.MessageStrings;

import java.util.ArrayList;
import java.util.List;

public class DriveListAdapter extends RecyclerView.Adapter<DriveListAdapter.ViewHolder> {

    /**
     * Entries in display order; only addItem and clear change it, so the positions sent to the
     * notify calls match indexes in this list.
     */
    private final List<DataDL> items = new ArrayList<>();
    private final DataContentDL content;
    private final StreamSelectListener listener;
    private final Context context;


    /**
     * context is passed to DriveLoader. content supplies the layout context, ads, loading
     * indicator and drive config used at bind time.
     */
    public DriveListAdapter(Context context, DataContentDL content, StreamSelectListener listener) {
        this.context = context;
        this.content = content;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;
        private final MaterialTextView title;
        private final RecyclerView streams;

        private ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.drive_card);
            title = view.findViewById(R.id.drive_title);
            streams = view.findViewById(R.id.drive_streams);
        }

    }

    /**
     * The size is read before the append, so it is the new item's index. For example, with 3 items
     * the new one goes in at position 3, and only that row is bound.
     */
    public void addItem(DataDL dataDL) {
        int position = items.size();
        items.add(dataDL);
        notifyItemInserted(position);
    }

    /**
     * A whole-set notification is used because every position disappears at once.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DriveListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_drive, parent, false);
        return new DriveListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DriveListAdapter.ViewHolder holder, int position) {
        DataDL driveSources = items.get(position);
        holder.title.setText(driveSources.movieTitle + " " + HashUtil.videoTypeLabel(driveSources.videoType));
        // Each bind builds a fresh vertical manager. Turning off nested scrolling leaves scrolling
        // to the outer list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(content.context, LinearLayoutManager.VERTICAL, false);
        holder.streams.setLayoutManager(layoutManager);
        holder.streams.setNestedScrollingEnabled(false);
        // Every card starts collapsed with a right arrow. toggleStreams reads this visibility to
        // choose the next state. A recycled holder may still hold another entry's streams, so an
        // entry whose streams were loaded gets its own back.
        holder.streams.setVisibility(View.GONE);
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_arrow_right, 0, 0, 0);
        // Only entries whose streams were fetched earlier get an adapter here; the others get one
        // after their first tap loads them.
        if (driveSources.driveStream != null) {
            holder.streams.setAdapter(new StreamAdapter(driveSources, listener));
        }
        holder.card.setOnClickListener(v -> {
            // The interstitial attempt runs on every tap, before the expand or load branch is
            // chosen.
            content.ads.tryShowInterstitial(false);
            if (driveSources.driveStream != null) {
                toggleStreams(holder.streams, holder.title);
            } else {
                content.loading.show();
                // Streams are fetched lazily on the first tap
                DriveLoader.load(context, content.driveConfig, driveSources, driveStream -> {
                    content.loading.hide();
                    // An empty result leaves driveStream null, so the next tap runs the loader
                    // again instead of toggling.
                    if(driveStream.embeds.size() == 0) {
                        AppUtils.showToast(content.context, MessageStrings.noEmbedsFound);
                        return;
                    }
                    // Caching the result on the entry makes later taps and rebinds skip the
                    // loader.
                    driveSources.driveStream = driveStream;
                    StreamAdapter streamAdapter = new StreamAdapter(driveSources, listener);
                    holder.streams.setAdapter(streamAdapter);
                    // The streams were set to GONE at bind, so this toggle opens them and turns
                    // the arrow down.
                    toggleStreams(holder.streams, holder.title);
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The next state comes from the current visibility: VISIBLE becomes GONE with a right arrow,
     * and GONE or INVISIBLE becomes VISIBLE with a down arrow.
     */
    private void toggleStreams(RecyclerView streams, MaterialTextView title) {
        int visibility = streams.getVisibility();
        if(visibility == View.VISIBLE) {
            streams.setVisibility(View.GONE);
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_arrow_right, 0, 0, 0);
        } else {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_baseline_arrow_down, 0, 0, 0);
            streams.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passed to every StreamAdapter; receives the card's entry and the index of the chosen stream.
     */
    public interface StreamSelectListener {
        void onStreamSelected(DataDL mainData, Integer streamPosition);
    }

}
