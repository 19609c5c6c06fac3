/*
 * Holds a video total, the counts per content type, and the videos themselves.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class VideoResource {
    public int size;
    public List<VideoCount> videoCounts;
    public List<Video> videos;
}
