/*
 * Holds the cast and crew credits of a title and groups them into display sections by what each
 * person did.
 */
package com.google.guava.model.imdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CastCrew {
    public List<Job> cast;
    public List<Job> crew;

    /**
     * Groups the people by what they did: the cast first under "Cast", then each crew category in
     * the order it first appears.
     */
    public HashMap<String, List<Job>> list() {
        LinkedHashMap<String, List<Job>> groups = new LinkedHashMap<>();
        if (cast != null && !cast.isEmpty()) {
            // The cast is copied, so later additions to this group never touch the cast field; a
            // null or empty cast gives no Cast section.
            groups.put("Cast", new ArrayList<>(cast));
        }
        if (crew != null) {
            for (Job job : crew) {
                // A crew job with no category goes under Crew, and one whose category is "Cast"
                // joins the cast group.
                String category = job.category == null ? "Crew" : job.category;
                List<Job> group = groups.get(category);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(category, group);
                }
                group.add(job);
            }
        }
        // Declared as HashMap but built as a LinkedHashMap, so iteration keeps section order; a
        // null cast and crew give an empty map.
        return groups;
    }

    public static class Job {
        public String id;
        public String name;
        public String category;
        public String job;
        public List<String> characters;
        public Image image;
    }
}
