/*
 * Holds one short biography text together with the name of its author.
 */
package com.google.guava.model.imdb;

public class MiniBio {
    public String text;
    public String author;
}
