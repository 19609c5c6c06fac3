/*
 * Groups a context, drive config, ad manager and loading view into one object, so they can be
 * passed along together.
 */
package com.google.guava.model.main;

import android.content.Context;

import com.google.guava.model.config.DriveConfig;
import com.google.guava.utility.AdManager;
import com.google.guava.utility.LoadingView;

public class DataContentDL {

    public Context context;
    public DriveConfig driveConfig;
    public AdManager ads;
    public LoadingView loading;

}
