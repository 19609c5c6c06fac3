/*
 * Holds one spouse: the name, start and end dates, and attribute text.
 */
package com.google.guava.model.imdb;

public class Spouse {
    public String name;
    public String fromDate;
    public String toDate;
    public String attributes;
}
