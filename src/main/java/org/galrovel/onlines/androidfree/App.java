/*
 * Process-wide setup: multidex is installed in attachBaseContext, before onCreate runs, then
 * onCreate initializes the networking client and the Fresco image pipeline and sets a serif
 * default font from fonts/Font-Regular.ttf.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.AndroidNetworking;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.guava.utility.FontHelper;

public class App extends Application
{
	@Override
	protected void attachBaseContext(Context context)
	{
		super.attachBaseContext(context);

		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		AndroidNetworking.initialize(this);

		Fresco.initialize(this);

		FontHelper.setDefaultFont(getApplicationContext(), "SERIF", "fonts/Font-Regular.ttf");
	}
}
