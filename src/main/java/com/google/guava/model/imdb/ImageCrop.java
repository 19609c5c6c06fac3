/*
 * Holds a single image URL and nothing else.
 */
package com.google.guava.model.imdb;

public class ImageCrop {
    public String url;
}
