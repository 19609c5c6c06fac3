package com.google.guava.model.subscene;

import java.util.List;

public class SearchList {
    public List<Item> list;

    public static class Item {
        public String title;
        public String url;
        public String count;
    }
}
