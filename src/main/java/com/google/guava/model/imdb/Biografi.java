/*
 * Holds a person's biography: names, birth and death facts, picture, height in centimetres,
 * aliases, trademarks, spouses and short biographies.
 */
package com.google.guava.model.imdb;

import com.google.guava.utility.ColorScheme;
import java.util.List;

public class Biografi {
    public String name;
    public String gender;
    public String realName;
    public String birthDate;
    public String birthPlace;
    public String deathDate;
    public String deathCause;
    public String deathPlace;
    public Image image;
    public int heightCentimeters;
    public List<String> nicknames;
    public List<String> akas;
    public List<String> trademarks;
    public List<Spouse> spouses;
    public List<MiniBio> miniBios;
    /**
     * Picked at random from ColorScheme each time an instance is built, for the placeholder shown
     * when there is no picture.
     */
    public int color = ColorScheme.scheme.getColor();
}
