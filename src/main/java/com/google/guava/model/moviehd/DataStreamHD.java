/*
 * One stream entry with an id, a name, a type and several alternative link strings, each bound by
 * @SerializedName to its own JSON key.
 */
package com.google.guava.model.moviehd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataStreamHD {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("link_lh3_360")
    @Expose
    public String linkLh3360;

    @SerializedName("link_lh3_1080_1")
    @Expose
    public String linkLh310801;

    @SerializedName("link_lh3_1")
    @Expose
    public String linkLh31;

    @SerializedName("link")
    @Expose
    public String link;

    @SerializedName("directlink_360")
    @Expose
    public String directlink360;

    @SerializedName("directlink_1080_1")
    @Expose
    public String directlink10801;

    @SerializedName("directlink_1")
    @Expose
    public String directlink1;

    /**
     * type is a primitive int, so it reads as 0 rather than null when the key is absent.
     */
    @SerializedName("type")
    @Expose
    public int type;

}
