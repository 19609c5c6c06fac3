/*
 * Holds the chosen video, audio and text track formats.
 */
package com.google.guava.model.player;

public class TrackSelected {
    public TrackFormat trackFormatVideo;
    public TrackFormat trackFormatAudio;
    public TrackFormat trackFormatText;
}
