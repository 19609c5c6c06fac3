/*
 * Holds the streams that DriveLoader parses from the Drive host, each with its URL, file name,
 * cookies and movie title.
 */
package com.google.guava.model.drive;

import java.util.ArrayList;
import java.util.List;

/**
 * The streams found behind one Drive file.
 */
public class DriveStream {
    /**
     * Starts empty rather than null, so a reply without embeds can still be looped over.
     */
    public List<Embed> embeds = new ArrayList<>();

    public static class Embed {
        public String url;
        public String fileName;
        public String cookies;
        public String movieTitle;
    }
}
