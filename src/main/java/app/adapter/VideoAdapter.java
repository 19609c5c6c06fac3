/*
 * setData rebuilds the list from the type order and a map of groups, appending each group's videos
 * in turn. Each row shows the title, the content type and an optional image.
 */
package app.adapter;

import android.content.Context;

import java.util.Map;

import com.google.guava.model.config.AdSetting;
import com.google.guava.model.imdb.Video;
import com.google.guava.model.imdb.VideoTrailer;
import com.google.guava.utility.AdManager;

import java.util.List;

/**
 * A title's videos grouped by content type, the groups in the order given; a tap hands the video
 * on.
 */
public class VideoAdapter extends AdRowAdapter<Video> {
    private final OnVideoClick listener;

    public VideoAdapter(Context context, AdSetting adSetting, AdManager adManager, OnVideoClick listener) {
        super(adSetting, adManager);
        this.listener = listener;
    }

    public void setData(List<String> types, Map<String, VideoTrailer> groups) {
        clear();
        for (String type : types) {
            // Every entry of types must be a key of groups with a videoList, since the group is
            // used as looked up.
            addItems(groups.get(type).videoList);
        }
    }

    @Override
    protected void bindItem(CardHolder holder, Video video) {
        // The image URL is used only when the video has an image; otherwise the picture stays
        // hidden.
        holder.bind(video.videoTitle, video.contentType, video.image != null ? video.image.url : null, v -> listener.onClick(video));
    }

    public interface OnVideoClick {
        void onClick(Video video);
    }
}
