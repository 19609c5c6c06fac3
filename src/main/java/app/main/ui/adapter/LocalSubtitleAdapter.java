package app.main.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CardHolder;

import com.google.guava.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The subtitle files kept on the phone, with their sizes.
 */
public class LocalSubtitleAdapter extends RecyclerView.Adapter<CardHolder> {
    private final List<File> files = new ArrayList<>();

    public void addItems(File[] items) {
        int start = files.size();
        files.addAll(Arrays.asList(items));
        notifyItemRangeInserted(start, items.length);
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
        holder.bind(file.getName(), AppUtils.formatFileSize(file.length()), null, null);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
