/*
 * Holds one production status together with the date given for it.
 */
package com.google.guava.model.imdb;

public class ProductionStatus {
    public String status;
    public String date;
}
