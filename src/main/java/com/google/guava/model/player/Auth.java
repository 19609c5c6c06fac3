/*
 * Holds a client value, a time string and a cyrose_version number.
 */
package com.google.guava.model.player;

public class Auth {
    public String client;
    public String time;
    public int cyrose_version;
}
