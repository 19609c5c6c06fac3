/*
 * Holds a person's id and name, as listed in award nominations.
 */
package com.google.guava.model.imdb;

public class Name {
    public String id;
    public String name;
}
