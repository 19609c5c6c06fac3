/*
 * Holds a page title, a poster and that page's Subscene entries.
 */
package com.google.guava.model.subscene;

import java.util.List;

public class ViewMain {
    public String title;
    public String poster;
    public List<Subscene> subsceneList;
}
