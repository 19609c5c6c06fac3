package com.google.guava.model.player;

import com.google.android.exoplayer2.g1.c_2;

public class TrackFormat {

    public String filename;
    public String title;
    public int formatType = -1;
    public int rendererIndex = -1;
    public c_2.e_2 selectionOverride;
    public boolean selected = false;

    public boolean update = false;

}
