/*
 * Holds a Drive file id and a movie title; DriveResolver puts the id into its request URL and
 * copies the title onto the entry it builds.
 */
package com.google.guava.model.drive;

public class DriveData {
    public String driveId;
    public String movieTitle;
}
