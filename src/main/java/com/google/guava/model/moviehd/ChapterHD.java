/*
 * Chapter id and title, read from the JSON id and title keys.
 */
package com.google.guava.model.moviehd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChapterHD {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("title")
    @Expose
    public String title;

}
