/*
 * Holds an app name plus a fixed application id, version name and version code.
 */
package com.google.guava.model.main;

public class AboutPost {

    public String appName;
    public String applicationId = "org.galrovel.onlines.androidfree";
    public String versionName = "1.3.6";
    public Integer versionCode = 136;

}
