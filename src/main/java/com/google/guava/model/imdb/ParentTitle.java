/*
 * Holds the id, title and year of the title that a Title names as its parent.
 */
package com.google.guava.model.imdb;

public class ParentTitle {
    public String id;
    public String title;
    public int year;
}
