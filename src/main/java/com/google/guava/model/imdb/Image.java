/*
 * Holds a picture's URL together with its width and height.
 */
package com.google.guava.model.imdb;

public class Image {
    public String url;
    public int width;
    public int height;
}
