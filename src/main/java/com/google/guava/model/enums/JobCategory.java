/*
 * Maps a raw job text to a fixed set of job categories, each with its display label; jobs that
 * match none use the shared fallback text.
 */
package com.google.guava.model.enums;

import com.google.guava.utility.MessageStrings;

public enum JobCategory {
    actor("Actor"),
    actress("Actress"),
    director("Director"),
    writer("Writer"),
    producer("Producer"),
    composer("Composer"),
    cinematographer("Cinematographer"),
    editor("Editor"),
    self("Self"),
    soundtrack("Soundtrack"),
    unknown(MessageStrings.FALLBACK_TEXT);

    private final String label;

    JobCategory(String label) {
        this.label = label;
    }

    /**
     * Case and spaces are ignored, so "Actress" and "actress" match; anything else, null
     * included, is unknown.
     */
    public static JobCategory valueOfLabel(String rawJob) {
        try {
            // Spaces become underscores, but no constant contains one, so a two-word job always
            // ends as unknown; " Director " trims and lowercases to director.
            return JobCategory.valueOf(rawJob.trim().toLowerCase().replace(" ", "_"));
        } catch (Exception e) {
            return unknown;
        }
    }

    public String getAsLabel() {
        return label;
    }
}
