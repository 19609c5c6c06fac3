/*
 * Wraps the award list one level down, under the field resource.
 */
package com.google.guava.model.imdb;

public class TitleAwards {
    public ResourceAwards resource;
}
