/*
 * Holds one video encoding: its MIME type, play value and definition.
 */
package com.google.guava.model.imdb;

public class Encoding {
    public String mimeType;
    public String play;
    public String definition;
}
