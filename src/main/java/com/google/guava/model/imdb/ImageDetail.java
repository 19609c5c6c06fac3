/*
 * Holds one gallery image: its id, URL, caption, width and height.
 */
package com.google.guava.model.imdb;

public class ImageDetail {
    public String id;
    public String url;
    public String caption;
    public int width;
    public int height;
}
