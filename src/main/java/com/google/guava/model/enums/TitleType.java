/*
 * Turns IMDb titleType codes into display text through an enum whose constants are named after the
 * codes themselves.
 */
package com.google.guava.model.enums;

import com.google.guava.utility.MessageStrings;

public enum TitleType {
    movie("Movie"),
    short_("Short"),
    tvEpisode("TV Episode"),
    tvMiniSeries("TV Mini Series"),
    tvMovie("TV Movie"),
    tvSeries("TV Series"),
    tvShort("TV Short"),
    tvSpecial("TV Special"),
    video("Video"),
    videoGame("Video Game");

    private final String description;

    TitleType(String description) {
        this.description = description;
    }

    /**
     * The display text of an IMDb titleType such as "tvSeries"; an unknown or null type gets the
     * fallback text.
     */
    public static String desc(String titleType) {
        try {
            // short is a Java keyword, so its constant is short_ and the code "short" is rewritten
            // first; matching is case-sensitive, so "TVSeries" gets the fallback text.
            return TitleType.valueOf("short".equals(titleType) ? "short_" : titleType).description;
        } catch (Exception e) {
            return MessageStrings.FALLBACK_TEXT;
        }
    }
}
