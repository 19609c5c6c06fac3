/*
 * Holds a season number together with the episodes that belong to it.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class Season {
    public int season;
    public List<EpisodeList> episodes;
}
