/*
 * Holds an image gallery: a list of image details wrapped under resource.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class FullGallery {
    public Resource resource;

    public static class Resource {
        public List<ImageDetail> images;
    }
}
