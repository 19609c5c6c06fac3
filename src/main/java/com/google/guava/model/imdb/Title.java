/*
 * Holds one title: id, name, year, picture, type code, episode count, season and episode numbers,
 * running time and parent title.
 */
package com.google.guava.model.imdb;

import com.google.guava.utility.ColorScheme;

public class Title {
    public String id;
    public String title;
    public int year;
    public Image image;
    public String titleType;
    public int numberOfEpisodes;
    public int season;
    public int episode;
    public int runningTimeInMinutes;
    public ParentTitle parentTitle;
    /**
     * A random placeholder colour from ColorScheme, set when the object is built.
     */
    public int color = ColorScheme.scheme.getColor();
}
