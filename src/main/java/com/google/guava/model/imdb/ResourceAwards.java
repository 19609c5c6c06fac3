/*
 * Holds the award list that TitleAwards wraps under its resource field.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class ResourceAwards {
    public List<Award> awards;
}
