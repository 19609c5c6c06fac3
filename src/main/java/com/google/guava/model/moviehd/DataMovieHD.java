/*
 * Holds one playable file entry; DriveResolver fills in its title, file name, download URL,
 * description and hasSize.
 */
package com.google.guava.model.moviehd;

public class DataMovieHD {
    public String title;
    public String desc;
    public String url;
    public String filename;
    public String cookies;
    public boolean hasSize;
}
