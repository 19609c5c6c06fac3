/*
 * Wraps the video resource in a field named resource.
 */
package com.google.guava.model.imdb;

public class Videos {
    public VideoResource resource;
}
