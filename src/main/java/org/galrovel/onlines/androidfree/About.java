/*
 * Fetches an about page over the network and shows it in a WebView under a toolbar. onCreate
 * builds Init, the loader and the WebView before calling loadAbout, because the request's
 * callbacks use them. loadAbout posts the app name as JSON to the configured about URL and loads
 * the returned HTML. Any link the page tries to open is diverted to openLink, which hands it to
 * another app through an ACTION_VIEW intent.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.StringRequestListener;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.guava.model.main.AboutPost;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;

public class About extends BaseActivity
{
	private LoadingView loader;

	private WebView webView;

	private Init init;

	private Gson gson = new Gson();

	/**
	 * Returns at once, without showing the loader, when no network is available; otherwise the
	 * loader stays visible until one of the two callbacks hides it.
	 */
	private void loadAbout() {

		if (!AppUtils.isNetworkAvailable(this)) {
			return;
		}

		loader.show();

		AboutPost about = new AboutPost();
		about.appName = init.resources.getString(R.string.app_name);

		ANRequest.PostRequestBuilder request =
				AndroidNetworking.post(init.config.getAboutUrl());

		request.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
		request.setUserAgent(AppUtils.defaultUserAgent(this));
		request.setContentType("application/json");
		request.addStringBody(gson.toJson(about));
		// Response caching is turned off, so each call fetches the page again.
		request.doNotCacheResponse();
		request.build().getAsString(new StringRequestListener() {

			@Override
			public void onResponse(String result)
			{
				loader.hide();

				webView.loadDataWithBaseURL("http://localhost", result, "text/html", "UTF-8", null);
			}

			@Override
			public void onError(ANError error)
			{
				loader.hide();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		finish();
		AppUtils.applyTransitionExit(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);

		init = new Init(this);

		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar ab =getSupportActionBar();

		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setDisplayShowHomeEnabled(true);
		}

		toolbar.setTitle(String.format(MessageStrings.ABOUT_TITLE_FORMAT, init.resources.getString(R.string.app_name)));

		AppCompatImageView indicator = findViewById(R.id.loadingIcon);

		loader = new LoadingView(indicator);

		webView = findViewById(R.id.webView);

		WebSettings webSettings =webView.getSettings();

		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptEnabled(true);


		webSettings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
				// Every non-null URL goes to openLink and true is returned, so the WebView itself
				// never navigates away from the loaded page.
				if (url != null)
				{
					openLink(url);

					return true;
				}

				return false;
			}
		});

		loadAbout();
	}

	private void openLink(String link)
	{
		// For fb.me links, if neither listed package is installed the intent stays implicit and
		// any handler may open it. Any exception, such as no activity to handle the URI, is caught
		// and dropped, so the tap then does nothing.
		try
		{
			// fb.me links go to Messenger or Facebook when one of them is installed
			if (link.contains("fb.me"))
			{
				Uri uri = Uri.parse(link);

				Intent intent = new Intent();

				if (AppUtils.isPackageInstalled(this, "com.facebook.orca"))
				{
					intent.setClassName("com.facebook.orca", "com.facebook.orca.intenthandler");
				}
				else if (AppUtils.isPackageInstalled(this, "com.facebook.katana"))
				{
					intent.setClassName("com.facebook.katana", "com.facebook.katana.IntentUriHandler");
				}

				intent.setAction(Intent.ACTION_VIEW);

				intent.setData(uri);

				startActivity(intent);
			}
			else
			{
				Uri uri = Uri.parse(link);

				if (uri != null)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setData(uri);

					startActivity(intent);
				}
			}
		}
		catch (Exception ignored)
		{
		}
	}
}
