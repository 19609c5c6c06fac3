/*
 * Holds the chapter list under the JSON chapters key; the list is null when that key is absent.
 */
package com.google.guava.model.moviehd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieInfoHD {

    @SerializedName("chapters")
    @Expose
    public List<ChapterHD> chapters = null;

}
