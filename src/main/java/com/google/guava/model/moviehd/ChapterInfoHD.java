/*
 * Wraps the list of stream entries under the JSON data key; the list is null when that key is
 * missing.
 */
package com.google.guava.model.moviehd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChapterInfoHD {

    @SerializedName("data")
    @Expose
    public List<DataStreamHD> data = null;

    private boolean isList = false;
}
