/*
 * Wraps a single Title in a field named title.
 */
package com.google.guava.model.imdb;

public class TitleList {
    public Title title;
}
