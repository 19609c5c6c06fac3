/*
 * One movie list item mapped from JSON, plus a display color that is picked locally.
 */
package com.google.guava.model.movie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.guava.utility.ColorScheme;

public class Movie {

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("poster")
    @Expose
    public String poster;

    @SerializedName("imdb")
    @Expose
    public String imdb;

    @SerializedName("year")
    @Expose
    public String year;

    @SerializedName("subscene")
    @Expose
    public String subscene;

    /**
     * Not read from JSON; every new instance, including each one Gson builds, takes whatever color
     * the shared scheme returns at that moment.
     */
    public int color = ColorScheme.scheme.getColor();

}
