/*
 * Finds .srt files in the LocalPaths folder and maps names to and from it; an absent folder gives
 * an empty array or null instead of an error.
 */
package com.google.guava.utility;

import android.net.Uri;

import java.io.File;

/**
 * The .srt files of the subtitle folder (see LocalPaths).
 */
public class SubtitleFiles {
    public static File[] localFiles() {
        String path = LocalPaths.getPath();
        if (path == null) return new File[0];
        // The suffix check ignores case, and listFiles gives null for a missing folder or an I/O
        // error, which becomes an empty array.
        File[] files = new File(path).listFiles((dir, name) -> name.toLowerCase().endsWith(".srt"));
        return files == null ? new File[0] : files;
    }

    public static Uri toUri(String fileName) {
        String path = LocalPaths.getPath();
        if (path == null || fileName == null) return null;
        File file = new File(path, fileName);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /** The file name without its .srt ending. */
    public static String displayName(String fileName) {
        // "Film.SRT" gives "Film"; other names come back unchanged.
        return fileName != null && fileName.toLowerCase().endsWith(".srt") ? fileName.substring(0, fileName.length() - 4) : fileName;
    }
}
