/*
 * Holds the names and titles that an award nomination refers to.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class Nominations {
    public List<Name> names;
    public List<Title> titles;
}
