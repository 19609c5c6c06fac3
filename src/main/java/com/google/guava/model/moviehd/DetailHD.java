/*
 * Holds the movie info object found under the JSON data key.
 */
package com.google.guava.model.moviehd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailHD {

    @SerializedName("data")
    @Expose
    public MovieInfoHD movieInfo;

}
