/*
 * One selectable track option, with its renderer index, its format type and the override that
 * selects it.
 */
package com.google.guava.model.player;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackFormat {

    public String filename;
    public String title;
    /**
     * Both indexes stay -1 until they are assigned.
     */
    public int formatType = -1;
    public int rendererIndex = -1;
    public DefaultTrackSelector.SelectionOverride selectionOverride;
    public boolean selected = false;

    public boolean update = false;

}
