/*
 * Holds the player's video, audio and text track groups, the current id for each kind, and the
 * option lists built from them.
 */
package com.google.guava.model.player;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public class ListTrackFormat {

    public TrackGroupArray trackGroupsVideo;
    public TrackGroupArray trackGroupsAudio;
    public TrackGroupArray trackGroupsText;

    public String currentVideoId;
    public String currentAudioId;
    public String currentTextId;

    public List<TrackFormat> listVideo = new ArrayList<>();
    public List<TrackFormat> listAudio = new ArrayList<>();
    public List<TrackFormat> listText = new ArrayList<>();

    /**
     * Empties the lists in place rather than replacing them, so any holder of a list reference
     * sees it empty; groups and current ids go back to null.
     */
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
