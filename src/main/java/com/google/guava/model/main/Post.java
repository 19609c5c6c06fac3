/*
 * Request body whose private fields are filled once, when the object is built: a time in seconds,
 * a fixed client version, a device description and two values read from AppUtils.
 */
package com.google.guava.model.main;

import com.google.guava.utility.AppUtils;

public class Post {

    public String genre;
    public String signature;
    public String imdb;
    public Integer season;
    public Integer episode;
    public Integer action;
    public Integer page;
    public Integer sort;

    /**
     * Seconds, not milliseconds: a clock reading of 5500 ms becomes "5".
     */
    private String time = String.valueOf(System.currentTimeMillis() / 1000L);
    private int client_version = 136;
    private String device = android.os.Build.FINGERPRINT + " " + android.os.Build.DEVICE + " " + android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER;
    private Integer cyrose_version = AppUtils.cyroseVersion;
    private Integer os_version = android.os.Build.VERSION.SDK_INT;
    private String source = AppUtils.sourceName;

}
