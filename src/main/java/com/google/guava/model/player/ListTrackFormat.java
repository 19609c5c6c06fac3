package com.google.guava.model.player;

import com.google.android.exoplayer2.source.i0;

import java.util.ArrayList;
import java.util.List;

public class ListTrackFormat {

    public i0 trackGroupsVideo;
    public i0 trackGroupsAudio;
    public i0 trackGroupsText;

    public String currentVideoId;
    public String currentAudioId;
    public String currentTextId;

    public List<TrackFormat> listVideo = new ArrayList<>();
    public List<TrackFormat> listAudio = new ArrayList<>();
    public List<TrackFormat> listText = new ArrayList<>();

    public void clear() {
        listVideo.clear();
        listAudio.clear();
        listText.clear();

        trackGroupsVideo = null;
        trackGroupsAudio = null;
        trackGroupsText = null;

        currentVideoId = null;
        currentAudioId = null;
        currentTextId = null;
    }

}
