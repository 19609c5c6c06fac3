package app.core.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardHolder;

import com.google.guava.model.main.DataDL;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of stream sources (direct files, DASH or M3U8 streams) with their title and
 * description; a tap hands the source on.
 */
public class DirectAdapter extends RecyclerView.Adapter<CardHolder> {
    private final List<DataDL> items = new ArrayList<>();
    private final OnStreamSelect listener;

    public DirectAdapter(OnStreamSelect listener) {
        this.listener = listener;
    }

    public void addItem(DataDL dataDL) {
        items.add(dataDL);
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        DataDL item = items.get(position);
        holder.bind(String.valueOf(item.movieTitle), item.movieDesc == null ? null : item.movieDesc.toString(), null,
                v -> listener.onSelect(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnStreamSelect {
        void onSelect(DataDL stream);
    }
}
