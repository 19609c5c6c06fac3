/*
 * Holds one episode: its id, title, season and episode numbers, and year.
 */
package com.google.guava.model.imdb;

public class EpisodeList {
    public String id;
    public String title;
    public int season;
    public int episode;
    public int year;
}
