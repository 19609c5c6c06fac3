/*
 * Maps a person's combined template reply: the biography, interesting jobs as plain strings,
 * awards and full filmography, each under its template key.
 */
package com.google.guava.model.imdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The combined answer of the name templates: one key per template asked for.
 */
public class PersonBio {
    @Expose
    @SerializedName("name-bio")
    public Biografi biografi;
    @Expose
    @SerializedName("name-interesting-jobs")
    public List<String> jobs;
    @Expose
    @SerializedName("name-awards")
    public TitleAwards titleAwards;
    @Expose
    @SerializedName("name-all-filmography")
    public FilmographyData filmographyData;
}
