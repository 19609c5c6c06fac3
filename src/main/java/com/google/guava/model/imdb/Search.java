/*
 * Holds the titles that a search returns, kept in a results list.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class Search {
    public List<Title> results;
}
