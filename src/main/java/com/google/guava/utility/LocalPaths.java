/*
 * Forms the subtitle folder's path as a "subtitle" child of the shared Movies directory; it only
 * builds the string and never creates the folder, which SubtitleFiles then lists.
 */
package com.google.guava.utility;

import android.os.Environment;

import java.io.File;

/**
 * The folder under the public Movies folder where subtitles are kept.
 */
public class LocalPaths {
    /** The subtitle folder's path, or null when there is no public Movies folder. */
    public static String getPath() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return movies == null ? null : movies.getAbsolutePath() + "/subtitle";
    }
}
