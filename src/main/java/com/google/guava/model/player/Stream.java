/*
 * Holds one playable stream's title, URL, type, source number, imdb id and cookies.
 */
package com.google.guava.model.player;

/**
 * A playable stream: type 0 progressive, 1 DASH, 2 HLS.
 */
public class Stream {
    public String title;
    public String url;
    public int type;
    public String imdb;
    public int source;
    public String cookies;
}
