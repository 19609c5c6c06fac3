/*
 * Gson model for a Drive file entry with id, MIME type, name, a Long size and an optional
 * VideoMediaMetadata, which stays null when the JSON has no such object.
 */
package com.google.guava.model.drive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Drive {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("mimeType")
    public String mimeType;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("size")
    public Long size;
    @Expose
    @SerializedName("videoMediaMetadata")
    public VideoMediaMetadata videoMediaMetadata;
}
