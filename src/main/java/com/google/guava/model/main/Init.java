/*
 * Bundles an activity with its resources, the activity itself as context, and a new
 * PreferenceStore built from it, so callers get all four from one object.
 */
package com.google.guava.model.main;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.google.guava.utility.PreferenceStore;

public class Init {

    public AppCompatActivity activity;
    public PreferenceStore config;
    public Resources resources;
    public Context context;

    public Init(AppCompatActivity activity) {
        this.activity = activity;
        this.context = activity;
        resources = activity.getResources();
        config = new PreferenceStore(activity);
    }

}
