/*
 * Holds one video: its id, content type, title, encodings and preview image.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class Video {
    public String id;
    public String contentType;
    public String videoTitle;
    public List<Encoding> encodings;
    public Image image;
}
