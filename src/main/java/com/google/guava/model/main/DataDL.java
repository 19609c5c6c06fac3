/*
 * Describes one stream entry read from JSON through the @Expose fields, plus local-only fields
 * (file name, audio, title and description builders, drive stream) that no JSON key fills. Fields
 * without @Expose are left out of JSON only when the Gson instance is set to require @Expose.
 */
package com.google.guava.model.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.guava.model.drive.DriveStream;

public class DataDL {

    public String fileName;
    public String audio;
    public StringBuilder movieTitle;
    public StringBuilder movieDesc;
    public DriveStream driveStream;

    @SerializedName("stream_name")
    @Expose
    public String streamName;

    @SerializedName("mime")
    @Expose
    public String mime;

    @SerializedName("size")
    @Expose
    public Long size;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("duration")
    @Expose
    public Long duration;

    /**
     * id, source, quality, videoType and type stay 0 when the JSON has no key for them, because
     * Gson keeps field initializers when it builds an object through the no-argument constructor.
     */
    @SerializedName("id")
    @Expose
    public Integer id = 0;

    @SerializedName("source")
    @Expose
    public Integer source = 0;

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("quality")
    @Expose
    public Integer quality = 0;

    @SerializedName("play_type")
    @Expose
    public Integer play_type;

    @SerializedName("video_type")
    @Expose
    public Integer videoType = 0;

    @SerializedName("type")
    @Expose
    public Integer type = 0;

}
