/*
 * Lists one DataDL's embeds by file name, filled once in the constructor. With no ad setting there
 * are no banner rows.
 */
package app.adapter;

import com.google.guava.model.drive.DriveStream;
import com.google.guava.model.main.DataDL;

/**
 * The streams found behind one Drive source; a tap hands on the source and the stream's position.
 */
public class StreamAdapter extends AdRowAdapter<DriveStream.Embed> {
    private final DataDL source;
    private final DriveListAdapter.StreamSelectListener listener;

    public StreamAdapter(DataDL source, DriveListAdapter.StreamSelectListener listener) {
        super(null, null);
        this.source = source;
        this.listener = listener;
        addItems(source.driveStream.embeds);
    }

    @Override
    protected void bindItem(CardHolder holder, DriveStream.Embed embed) {
        // The index is looked up by equality in source.driveStream.embeds, so it points into the
        // list the listener receives. Equal embeds resolve to the first one.
        holder.bind(embed.fileName, null, null, v -> listener.onStreamSelected(source, source.driveStream.embeds.indexOf(embed)));
    }
}
