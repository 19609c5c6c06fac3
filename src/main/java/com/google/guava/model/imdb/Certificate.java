/*
 * Holds one certificate rating together with the country it belongs to.
 */
package com.google.guava.model.imdb;

public class Certificate {
    public String certificate;
    public String country;
}
