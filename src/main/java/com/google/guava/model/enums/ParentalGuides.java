/*
 * Enum mapping parental-guide category keys to their display labels.
 */
package com.google.guava.model.enums;

import com.google.guava.utility.MessageStrings;

public enum ParentalGuides {
    alcohol("Alcohol/Drugs/Smoking"),
    frightening("Frightening/Intense Scenes"),
    nudity("Sex & Nudity"),
    profanity("Profanity"),
    violence("Violence & Gore");

    private final String parentalGuides;

    ParentalGuides(String parentalGuide) {
        this.parentalGuides = parentalGuide;
    }

    /**
     * Looks the name up by exact, case-sensitive constant name. An unknown name such as "Nudity"
     * falls back to MessageStrings.FALLBACK_TEXT, while a null name makes valueOf throw
     * NullPointerException, which this catch does not handle.
     */
    public static String getParentalGuides(String name) {
        try {
            return ParentalGuides.valueOf(name).getParentalGuides();
        } catch (IllegalArgumentException e) {
            return MessageStrings.FALLBACK_TEXT;
        }
    }

    public String getParentalGuides() {
        return parentalGuides;
    }
}
