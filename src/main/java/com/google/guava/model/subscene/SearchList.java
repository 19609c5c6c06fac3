/*
 * Holds a list of Subscene entries.
 */
package com.google.guava.model.subscene;

import java.util.List;

public class SearchList {
    public List<Subscene> list;
}
