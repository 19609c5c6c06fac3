/*
 * Holds a person's filmography and splits it into one list per category, keeping each category's
 * titles in their list order.
 */
package com.google.guava.model.imdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FilmographyData {
    public List<Filmography> filmographys;

    /**
     * Groups the titles by category (actor, director, ...), in the order each category first
     * appears.
     */
    public HashMap<String, List<Filmography>> list() {
        LinkedHashMap<String, List<Filmography>> groups = new LinkedHashMap<>();
        if (filmographys != null) {
            for (Filmography filmography : filmographys) {
                // A title with no category goes under the empty-string key instead of being
                // dropped.
                String category = filmography.category == null ? "" : filmography.category;
                List<Filmography> group = groups.get(category);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(category, group);
                }
                group.add(filmography);
            }
        }
        // A null list gives an empty map; for the categories actor, director, actor the result is
        // actor with two titles, then director with one.
        return groups;
    }
}
