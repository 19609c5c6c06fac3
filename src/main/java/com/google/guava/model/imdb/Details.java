/*
 * Holds a title's overview: the title, genres, release date, its rating with whether it can be
 * rated, and its certificates.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class Details {
    public Title title;
    public List<String> genres;
    public String releaseDate;
    public Ratings ratings;
    public Certificates certificates;

    public static class Ratings {
        public boolean canRate;
        public double rating;
    }
}
