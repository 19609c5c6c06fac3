/*
 * Enum mapping production status keys to display labels. Callers reach it only through the static
 * lookup, since the instance getter is private.
 */
package com.google.guava.model.enums;

import com.google.guava.utility.MessageStrings;

public enum StatusProduction {
    abandoned("Abandoned"),
    announced("Production Announced"),
    completed("Completed"),
    delayed("Delayed"),
    development_unknown("Development Unknown"),
    filming("Filming"),
    optioned_property("Optioned Property"),
    pitch("Pitch"),
    post_production("In Post-production"),
    pre_production("In Pre-production"),
    production_unknown("Production Unknown"),
    released("Released"),
    script("Script"),
    treatment_outline("Treatment Outline"),
    turnaround("Turnaround");

    private final String status;

    StatusProduction(String status) {
        this.status = status;
    }

    public static String getStatus(String name) {
        try {
            // Spaces become underscores, so "post production" matches post_production. The match
            // stays case-sensitive, and any failure, including a null name, returns the fallback
            // text because every Exception is caught.
            return StatusProduction.valueOf(name.replace(" ", "_")).getStatus();
        } catch (Exception e) {
            return MessageStrings.FALLBACK_TEXT;
        }
    }

    private String getStatus() {
        return status;
    }
}
