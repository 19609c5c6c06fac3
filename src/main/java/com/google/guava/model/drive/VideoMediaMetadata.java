/*
 * Gson model for video duration and dimensions, where height and width stay null when missing.
 */
package com.google.guava.model.drive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMediaMetadata {
    @Expose
    @SerializedName("durationMillis")
    public Long durationMillis = 0L;
    @Expose
    @SerializedName("height")
    public Integer height;
    @Expose
    @SerializedName("width")
    public Integer width;
}
