package app.core.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardHolder;

import com.google.guava.model.moviehd.DataMovieHD;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources found for one HD chapter; a tap hands the source to the listener set last.
 */
public class SourceList extends RecyclerView.Adapter<CardHolder> {
    private final List<DataMovieHD> items = new ArrayList<>();
    private OnSourceSelect listener;

    public void setOnSelect(OnSourceSelect listener) {
        this.listener = listener;
    }

    public void add(DataMovieHD item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        DataMovieHD item = items.get(position);
        holder.bind(item.title, item.desc, null, v -> {
            if (listener != null) listener.onSelect(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnSourceSelect {
        void onSelect(DataMovieHD source);
    }
}
