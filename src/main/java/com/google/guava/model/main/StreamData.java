/*
 * Response mapped by Gson from the named JSON keys: two lists of stream entries, a subscene
 * string, a token, optional HD detail, and single m3u8 and dash entries.
 */
package com.google.guava.model.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.guava.model.moviehd.DetailHD;

import java.util.List;

public class StreamData {

    @SerializedName("data")
    @Expose
    public List<DataDL> data = null;

    @SerializedName("direct")
    @Expose
    public List<DataDL> direct = null;

    @SerializedName("subscene")
    @Expose
    public String subscene;

    @SerializedName("token")
    @Expose
    public String token;

    /**
     * hdId stays 0 and the lists and hdStream stay null when the response lacks those keys, so
     * readers must check for null before use.
     */
    @SerializedName("hd_id")
    @Expose
    public Integer hdId = 0;

    @SerializedName("hd_stream")
    @Expose
    public DetailHD hdStream = null;

    @SerializedName("m3u8")
    @Expose
    public DataDL m3u8;

    @SerializedName("dash")
    @Expose
    public DataDL dash;

}
