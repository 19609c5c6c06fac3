package com.google.guava.model.subscene;

import b.b.a_2;

import java.util.ArrayList;

public class SubList {

    public a_2<String, ArrayList<Subscene>> mapSubscene = new a_2<>();
    public ArrayList<String> listCountry = new ArrayList<>();

}
