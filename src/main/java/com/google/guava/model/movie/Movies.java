/*
 * A page of movies from the data key, plus the next value, which is 0 when that key is absent.
 */
package com.google.guava.model.movie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Movies {

    @SerializedName("data")
    @Expose
    public List<Movie> movieList = null;

    @SerializedName("next")
    @Expose
    public Integer next = 0;

}
