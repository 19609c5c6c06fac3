package app.movies.core.adapter;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardHolder;

import com.google.guava.model.player.Stream;
import com.google.guava.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video files of the phone; a tap hands on the file as a progressive stream.
 */
public class LocalMovieAdapter extends RecyclerView.Adapter<CardHolder> {
    private final List<File> files = new ArrayList<>();
    private final OnStreamClick listener;

    public LocalMovieAdapter(OnStreamClick listener) {
        this.listener = listener;
    }

    public void addItems(List<File> items) {
        int start = files.size();
        files.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        File file = files.get(position);
        holder.bind(file.getName(), AppUtils.formatFileSize(file.length()), null, v -> {
            Stream stream = new Stream();
            stream.title = file.getName();
            stream.url = Uri.fromFile(file).toString();
            stream.type = 0;
            listener.onClick(stream);
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public interface OnStreamClick {
        void onClick(Stream stream);
    }
}
