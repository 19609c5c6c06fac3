/*
 * Wraps a list of certificates in a single field named certificate.
 */
package com.google.guava.model.imdb;

import java.util.List;

public class Certificates {
    public List<Certificate> certificate;
}
