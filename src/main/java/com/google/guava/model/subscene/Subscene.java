/*
 * Holds one entry's language, title and URL.
 */
package com.google.guava.model.subscene;

public class Subscene {
    public String language;
    public String title;
    public String url;
}
