/*
 * Request parameters whose constructor copies the version and device id from the config, stamps
 * the current time in seconds, and signs that time with a decrypted secret.
 */
package com.google.guava.model.moviehd;

import android.content.Context;

import com.google.guava.model.config.MovieConfig;
import com.google.guava.utility.Core;
import com.google.guava.utility.HashUtil;

public class PostHD {

    public String token;
    public Integer id;
    public String chapterid;
    public String tokenactive;
    public String os = "android";
    public String version;
    public String time;
    public String deviceid;
    public String ads;
    public String type;
    public String tokengoogle;
    public int page;
    public int count;

    public PostHD(Context context, MovieConfig config) {
        version = config.appVersion;
        tokenactive = "active";
        ads = "0";
        deviceid = config.appDeviceId;
        time = String.valueOf(System.currentTimeMillis() / 1000L);
        String secret = Core.decrypt(context, config.privateToken, null);
        // The token is the uppercase hash of the secret followed by the time string, so time must
        // be sent exactly as set here; changing it afterwards leaves the token matching the old
        // value.
        token = HashUtil.hash(secret + time).toUpperCase();
    }

}
