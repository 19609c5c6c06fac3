package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.guava.model.drive.DriveStream;
import com.google.guava.model.main.DataDL;

/**
 * The streams found behind one Drive source; a tap hands on the source and the stream's position.
 */
public class StreamAdapter extends RecyclerView.Adapter<CardHolder> {
    private final DataDL source;
    private final DriveListAdapter.StreamSelectListener listener;

    public StreamAdapter(DataDL source, DriveListAdapter.StreamSelectListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        DriveStream.Embed embed = source.driveStream.embeds.get(position);
        holder.bind(embed.fileName, null, null, v -> listener.onStreamSelected(source, position));
    }

    @Override
    public int getItemCount() {
        return source.driveStream.embeds.size();
    }
}
