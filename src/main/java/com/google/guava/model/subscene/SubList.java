/*
 * Maps each country string to its list of subscene entries and keeps the countries in a separate
 * list, since ArrayMap orders keys by hash rather than by insertion.
 */
package com.google.guava.model.subscene;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

public class SubList {

    public ArrayMap<String, ArrayList<Subscene>> mapSubscene = new ArrayMap<>();
    public ArrayList<String> listCountry = new ArrayList<>();

}
