/*
 * Groups videos under a heading; the video list starts empty rather than null.
 */
package com.google.guava.model.imdb;

import java.util.ArrayList;
import java.util.List;

public class VideoTrailer {
    public String title;
    public List<Video> videoList = new ArrayList<>();
}
