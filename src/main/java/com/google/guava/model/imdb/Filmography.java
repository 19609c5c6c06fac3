/*
 * Holds one filmography entry: title id and name, category, status, type code and year.
 */
package com.google.guava.model.imdb;

public class Filmography {
    public String id;
    public String title;
    public String category;
    public String status;
    public String titleType;
    public int year;
}
