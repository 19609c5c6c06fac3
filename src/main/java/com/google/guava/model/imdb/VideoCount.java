/*
 * Holds how many videos there are of one content type.
 */
package com.google.guava.model.imdb;

public class VideoCount {
    public int count;
    public String contentType;
}
