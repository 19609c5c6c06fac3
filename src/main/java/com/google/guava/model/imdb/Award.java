/*
 * Holds one award entry: its event, win flag and rank, year, category, notes and the names and
 * titles nominated.
 */
package com.google.guava.model.imdb;

public class Award {
    public String eventName;
    public boolean isWinner;
    public int winningRank;
    public int year;
    public String category;
    public String notes;
    public Nominations nominations;
}
