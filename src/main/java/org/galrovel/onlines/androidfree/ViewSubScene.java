/*
 * Shows the subtitles listed on one page, grouped by language, and saves a chosen file from a
 * downloaded zip into the public Movies/subtitle folder. fetchSubtitles downloads subUrl and swaps
 * in the config.jsView script. HtmlLoader then turns the page into JSON, which is parsed as
 * ViewMain, grouped into a SubList and handed to the adapter. Tapping a row either reuses cached
 * zip bytes or runs downloadArchive, then fetchDownloadPage, then downloadFromUrl, which fills
 * subtitleCache before showArchiveEntries lists the entries and extractSubtitle writes the chosen
 * one. All three requests get the same user agent, header, cookie and client setup, and row taps,
 * entry picks and back presses go through adManager.showInterstitial first.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SubtitleAdapter;
import app.ui.common.dialog.ChooseSubtitleDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.SubsceneConfig;
import com.google.guava.model.main.Init;
import com.google.guava.model.subscene.SubList;
import com.google.guava.model.subscene.Subscene;
import com.google.guava.model.subscene.ViewMain;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.HtmlLoader;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.CookieHelper;
import com.unity3d.ads.UnityAds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.mozilla.universalchardet.UniversalDetector;

public class ViewSubScene extends BaseActivity {
	private Gson gson;
	private LoadingView loadingIndicator;
	private RecyclerView recyclerView;
	/**
	 * Raw zip bytes keyed by the subtitle page URL that the adapter passes in, not by the download
	 * URL. An entry here lets a repeat tap skip the network. An entry is removed only when
	 * showArchiveEntries fails to read it.
	 */
	private ArrayMap<String, ByteArrayOutputStream> subtitleCache;
	private Init init;
	private SubsceneConfig config;
	private SubtitleAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Read from the "subUrl" intent extra. It is fetched once in onCreate and again on every swipe
	 * refresh.
	 */
	private String subUrl;

	public ViewSubScene() {
		// gson parses the JSON string that HtmlLoader hands back in loadSubtitleList.
		this.gson = new Gson();
	}

	/**
	 * Returns true only when an interstitial is actually shown. Otherwise it requests a load so
	 * that a later call may find the ad ready. The result tells adManager.showInterstitial whether to
	 * wait for an ad.
	 */
	private boolean showInterstitialAd() {
		if (adManager.usesUnityAds()) {
			if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
				UnityAds.show(this, adManager.getUnityConfig().interstitialId);
				return true;
			}
			
			UnityAds.load(adManager.getUnityConfig().interstitialId);
		}
		
		return false;
	}

	@Override
	public void onBackPressed() {
		// finish runs as the continuation of showInterstitial, so it follows the interstitial when one
		// is shown.
		adManager.showInterstitial(this.showInterstitialAd(), () -> {
			this.finish();
			AppUtils.applyTransitionExit(this.init.activity);
		});		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_subscene);
		this.init = new Init(this);
		final Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		// Supplies the user agent, header list, cookie settings and the jsView and jsDownload
		// scripts used by every request below.
		this.config = this.init.config.getSubsceneConfig();
		final RelativeLayout adContainer = this.findViewById(R.id.adLayout);
		final AppCompatImageView loadingView = this.findViewById(R.id.imgLoading);
		this.loadingIndicator = new LoadingView(loadingView);
		(this.recyclerView = this.findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The lambda reads subtitleCache only when a row is tapped, and onCreate has assigned it
		// further down by then. A cached archive opens at once, and anything else starts the
		// three-step download chain.
		this.adapter = new SubtitleAdapter(this.init.config.getAdsConfig().adSetting, this.adManager, (title, url) -> adManager.showInterstitial(this.showInterstitialAd(), () -> {
			if (this.subtitleCache.containsKey(url)) {
				this.showArchiveEntries(url);
			} else {
				this.downloadArchive(url);
			}			
		}));
		this.recyclerView.setAdapter(this.adapter);
		(this.swipeRefresh = this.findViewById(R.id.swipeRefresh)).setOnRefreshListener(() -> this.fetchSubtitles());
		this.subtitleCache = new ArrayMap<>();
		
		this.adManager.showBanner(adContainer);
		this.adManager.loadInterstitial();
		// Unity is initialized and a first load is requested here, so showInterstitialAd can find
		// an ad ready on the first tap.
		if (this.adManager.usesUnityAds()) {
			UnityAds.initialize(this, this.adManager.getUnityConfig().appId, this.adManager.getUnityConfig().testMode);
			UnityAds.load(this.adManager.getUnityConfig().interstitialId);
		}
		
		Intent parent = this.getIntent();
		
		this.subUrl = parent.getStringExtra("subUrl");
		toolbar.setTitle(parent.getStringExtra("title"));
		this.fetchSubtitles();
		// Tapping the toolbar jumps the list back to the first row.
		toolbar.setOnClickListener(v -> this.recyclerView.scrollToPosition(0));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the list first, so a failed refresh leaves it empty. The swipe spinner is stopped at
	 * once because loadingIndicator shows progress instead. With no network it returns quietly,
	 * without a toast.
	 */
	private void fetchSubtitles() {
		this.adapter.clear();
		this.swipeRefresh.setRefreshing(false);
		if (!AppUtils.isNetworkAvailable(this)) { return; }
		this.loadingIndicator.show();
		
		ANRequest.GetRequestBuilder request = AndroidNetworking.get(this.subUrl);
		
		// An empty configured user agent falls back to the app's default one.
		if (this.config.ua.isEmpty()) {
			request.setUserAgent(AppUtils.defaultUserAgent(this));
		} else {
			request.setUserAgent(this.config.ua);
		}
		
		// Custom headers are stored as "name0000value"
		if (this.config.header.size() > 0) {
			for (String header: this.config.header) {
				// For example "Accept0000text/html" splits into name "Accept" and value
				// "text/html". Any segments after the second are ignored.
				String[] sep = header.split("0000");
				request.addHeaders(sep[0], sep[1]);
			}
		}		
		
		// The Cookie header is sent only when config.cookies is non-empty and needCookies is set.
		// Its value is the stored one from getSubCookies, which CookieHelper refreshes after
		// failures.
		if (!this.config.cookies.isEmpty() && this.config.needCookies) {
			request.addHeaders("Cookie", this.init.config.getSubCookies());
		}
		
		request.setOkHttpClient(AppUtils.buildOkHttpClient(this, this.init.config));
		// Responses are not cached, so a refresh always fetches the page again.
		request.doNotCacheResponse();
		
		request.build().getAsString(new StringRequestListener() {
			@Override
			public void onResponse(final String response) {
				ViewSubScene.this.loadingIndicator.hide();
				if (response != null) {
					// A body containing this text is treated as a missing page and gets its own
					// toast.
					if (response.contains("Page Not Found")) {
						AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.PAGE_NOT_FOUND);
					} else {
						// Inject the extraction script before the closing body tag
						final String resp = response.replaceAll("\r\n", "").replaceAll("\t", "").replace("</body>", ViewSubScene.this.config.jsView);
						ViewSubScene.this.loadSubtitleList(resp);
					}
				} else {
					AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
					// A null body refreshes the stored cookies even when needCookies is off,
					// unlike onError.
					CookieHelper.refreshCookies(ViewSubScene.this.init.context, ViewSubScene.this.config, cookies -> ViewSubScene.this.init.config.setSubCookies(cookies));
				}
			}

			@Override
			public void onError(final ANError anError) {
				ViewSubScene.this.loadingIndicator.hide();
				AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
				if (ViewSubScene.this.config.needCookies) {
					CookieHelper.refreshCookies(ViewSubScene.this.init.context, ViewSubScene.this.init.config.getSubsceneConfig(), cookies -> ViewSubScene.this.init.config.setSubCookies(cookies));
				}
			}
		});
	}

	/**
	 * HtmlLoader renders src against the base address shown. Its string result is null, "error" or
	 * "unknow" on failure, and otherwise JSON for ViewMain. UI work inside the callback is posted
	 * through runOnUiThread.
	 */
	private void loadSubtitleList(final String src) {
		this.loadingIndicator.show();
		HtmlLoader.loadHtml(this, src, "https://subscene.com", viewMain -> {
			this.runOnUiThread(() -> this.loadingIndicator.hide());
			if (viewMain == null || viewMain.equals("error") || viewMain.equals("unknow")) {
				AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
			} else {
				try {
					final ViewMain main = this.gson.fromJson(viewMain, ViewMain.class);
					if (main == null || main.subsceneList == null) {
						AppUtils.showToast(this.init.context, MessageStrings.ERROR);
						return;
					}
					// An empty list is reported the same way as a missing one.
					if (main.subsceneList.size() == 0) {
						AppUtils.showToast(this.init.context, MessageStrings.ERROR);
						return;
					}
					// Group the subtitles by language
					final SubList list = new SubList();
					// listCountry keeps languages in first-seen order, and mapSubscene holds each
					// language's rows. For example, English, Arabic, English gives listCountry
					// [English, Arabic], with two English rows.
					for (final Subscene subscene : main.subsceneList) {
						if (list.listCountry.contains(subscene.language)) {
							final ArrayList<Subscene> tmp = list.mapSubscene.get(subscene.language);
							if (tmp == null) {
								continue;
							}
							tmp.add(subscene);
						} else {
							list.listCountry.add(subscene.language);
							final ArrayList<Subscene> tmp = new ArrayList<Subscene>();
							tmp.add(subscene);
							list.mapSubscene.put(subscene.language, tmp);
						}
					}
					if (list.listCountry.size() > 0) {
						this.runOnUiThread(() -> ViewSubScene.this.adapter.setSubtitles(list));
					} else {
						AppUtils.showToast(this.init.context, MessageStrings.ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(this.init.context, MessageStrings.ERROR);
				}
			}
		});
	}

	/**
	 * Fetches the subtitle page for url and replaces "</body>" with jsDownload. An empty body
	 * counts as an error here, and no CRLF or tab stripping is done.
	 */
	private void downloadArchive(final String url) {
		this.loadingIndicator.show();
		
		ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);
		
		if (this.config.ua.isEmpty()) {
			request.setUserAgent(AppUtils.defaultUserAgent(this));
		} else {
			request.setUserAgent(this.config.ua);
		}
		
		if (this.config.header.size() > 0) {
			for (String header: this.config.header) {
				String[] sep = header.split("0000");
				request.addHeaders(sep[0], sep[1]);
			}
		}
		
		if (!this.config.cookies.isEmpty() && this.config.needCookies) {
			request.addHeaders("Cookie", this.init.config.getSubCookies());
		}
		
		request.setOkHttpClient(AppUtils.buildOkHttpClient(this, this.init.config));
		request.doNotCacheResponse();
		
		request.build().getAsString(new StringRequestListener() {
			@Override
			public void onResponse(final String response) {
				ViewSubScene.this.loadingIndicator.hide();
				if (response == null || response.isEmpty()) {
					AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
				} else if (response.contains("Page Not Found")) {
					AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.PAGE_NOT_FOUND);
				} else {
					final String resp = response.replace("</body>", ViewSubScene.this.config.jsDownload);
					ViewSubScene.this.fetchDownloadPage(url, resp);
				}
			}

			@Override
			public void onError(final ANError anError) {
				ViewSubScene.this.loadingIndicator.hide();
				AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
				if (ViewSubScene.this.config.needCookies) {
					CookieHelper.refreshCookies(ViewSubScene.this.init.context, ViewSubScene.this.init.config.getSubsceneConfig(), cookies -> ViewSubScene.this.init.config.setSubCookies(cookies));
				}
			}
		});
	}

	/**
	 * HtmlLoader's string result is used directly as the archive download address. The page url is
	 * carried along as the cache key.
	 */
	private void fetchDownloadPage(final String url, final String src) {
		this.loadingIndicator.show();
		HtmlLoader.loadHtml(this, src, "https://subscene.com", viewMain -> {
			this.runOnUiThread(() -> ViewSubScene.this.loadingIndicator.hide());
			if (viewMain == null || viewMain.equals("unknow") || viewMain.equals("error")) {
				AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
			} else {
				this.runOnUiThread(() -> ViewSubScene.this.downloadFromUrl(url, viewMain));
			}
		});
	}

	/**
	 * archive is only the cache key. downloadUrl is the file itself, and it is read as a raw
	 * OkHttp response because the zip is binary.
	 */
	private void downloadFromUrl(final String archive, final String downloadUrl) {
		this.loadingIndicator.show();
		
		ANRequest.GetRequestBuilder request = AndroidNetworking.get(downloadUrl);
		
		if (this.config.ua.isEmpty()) {
			request.setUserAgent(AppUtils.defaultUserAgent(this));
		} else {
			request.setUserAgent(this.config.ua);
		}
		
		if (this.config.header.size() > 0) {
			for (String header: this.config.header) {
				String[] sep = header.split("0000");
				request.addHeaders(sep[0], sep[1]);
			}
		}
		
		if (!this.config.cookies.isEmpty() && this.config.needCookies) {
			request.addHeaders("Cookie", this.init.config.getSubCookies());
		}		
		
		request.setOkHttpClient(AppUtils.buildOkHttpClient(this, this.init.config));
		request.doNotCacheResponse();
		
		request.build().getAsOkHttpResponse(new OkHttpResponseListener() {
			@Override
			public void onResponse(final Response response) {
				ViewSubScene.this.loadingIndicator.hide();
				// Stays true unless the bytes were cached and shown. A non-2xx status, a null body
				// or stream, or any exception all end in one error toast.
				boolean failed = true;
				try {
					if (response.isSuccessful()) {
						final ResponseBody body = response.body();
						if (body != null) {
							final InputStream stream = body.byteStream();
							if (stream != null) {
								final ByteArrayOutputStream out = new ByteArrayOutputStream();
								final byte[] buffer = new byte[1024];
								int n = 0;
								// Copies the body in 1024-byte chunks until read returns -1.
								while ((n = stream.read(buffer)) > -1) {
									out.write(buffer, 0, n);
								}
								out.flush();
								// The bytes are cached before showArchiveEntries runs, because
								// that method reads them back from the cache.
								ViewSubScene.this.subtitleCache.put(archive, out);
								ViewSubScene.this.showArchiveEntries(archive);
								failed = false;
							}
						}
					} 
				} catch (Exception ex) {
					
				} 
				// The response is closed on every path through onResponse, including after a
				// swallowed exception.
				response.close();
					
				if (failed) {
					AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
				}
			}

			@Override
			public void onError(final ANError anError) {
				ViewSubScene.this.loadingIndicator.hide();
				AppUtils.showToast(ViewSubScene.this.init.context, MessageStrings.ERROR);
				if (ViewSubScene.this.config.needCookies) {
					CookieHelper.refreshCookies(ViewSubScene.this.init.context, ViewSubScene.this.init.config.getSubsceneConfig(), cookies -> ViewSubScene.this.init.config.setSubCookies(cookies));
				}
			}
		});
	}

	/**
	 * Opens two separate streams over the same bytes. The first is scanned only to list entry
	 * names, and the second is handed to the dialog callback for extractSubtitle to scan again.
	 */
	private void showArchiveEntries(final String archive) {
		try {
			final ByteArrayOutputStream out = this.subtitleCache.get(archive);
			if (out == null) {
				return;
			}
			final ByteArrayInputStream stream = new ByteArrayInputStream(out.toByteArray());
			final InputStream archiveStream = new ByteArrayInputStream(out.toByteArray());
			final ZipInputStream zip = new ZipInputStream(stream);
			final ArrayList<String> fileList = new ArrayList<String>();
			for (ZipEntry entry = null; (entry = zip.getNextEntry()) != null; zip.closeEntry()) {
				// Directory entries are left out of the dialog.
				if (!entry.isDirectory()) {
					fileList.add(entry.getName());
				}
			}
			zip.close();
			// An archive with no file entries shows neither a dialog nor a toast.
			if (fileList.size() != 0) {
				final ChooseSubtitleDialog dialog = new ChooseSubtitleDialog(this, fileList, subtitle -> adManager.showInterstitial(this.showInterstitialAd(), () -> this.extractSubtitle(archiveStream, subtitle)));
				dialog.show();
			}
		} catch (Exception e) {
			AppUtils.showToast(this.init.context, MessageStrings.ERROR);
			// A zip that cannot be read is dropped from the cache, so the next tap downloads it
			// again.
			this.subtitleCache.remove(archive);
		}
	}

	private void extractSubtitle(final InputStream archive, final String subtitle) {
		final File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		// Replaces each of \ / : * ? " < > | with "_", so "a/b.srt" is saved as "a_b.srt".
		// Matching inside the zip still uses the unchanged subtitle name.
		final String name = subtitle.replaceAll("[\\\\/:*?\"<>|]", "_");
		if (!moviesDir.exists()) {
			// mkdir creates one level only, and a failure shows the directory path in the toast.
			if (!moviesDir.mkdir()) {
				AppUtils.showToast(this, String.format(MessageStrings.DIR_ERROR, moviesDir.getAbsolutePath()));
				return;
			}
		}
		final File subtitleDir = new File(moviesDir.getAbsolutePath() + "/subtitle");
		if (!subtitleDir.exists()) {
			if (!subtitleDir.mkdir()) {
				AppUtils.showToast(this, String.format(MessageStrings.DIR_ERROR, subtitleDir.getAbsolutePath()));
				return;
			}
		}
		final File subtitleFile = new File(subtitleDir.getAbsolutePath() + "/" + name);
		// An existing file with the same name is never overwritten, and the user is told it
		// already exists.
		if (!subtitleFile.exists()) {
			FileOutputStream fout = null;
			try {
				final ZipInputStream zin = new ZipInputStream(archive);
				final byte[] buffer = new byte[1024];
				for (ZipEntry entry = null; (entry = zin.getNextEntry()) != null; zin.closeEntry()) {
					if (!entry.isDirectory()) {
						// Matches the entry by exact name and stops after the first match. If no
						// entry matches, nothing is written and no toast is shown.
						if (StringUtils.equals(entry.getName(), subtitle)) {
							fout = new FileOutputStream(subtitleFile.getAbsolutePath());
							// The detector sees exactly the bytes written to disk, so the charset
							// is guessed from the whole file once dataEnd is called.
							final UniversalDetector detector = new UniversalDetector();
							int b;
							while ((b = zin.read(buffer)) != -1) {
								fout.write(buffer, 0, b);
								detector.handleData(buffer, 0, b);
							}
							fout.close();
							detector.dataEnd();
							if (subtitleFile.exists()) {
								// Re-encode the saved file to UTF-8 when another charset was detected
								final String charset = detector.getDetectedCharset();
								// An undetected charset leaves the file as written. A failed
								// conversion is ignored, leaving the original bytes in place.
								if (charset != null && !charset.equals("UTF-8")) {
									try {
										final String content = FileUtils.readFileToString(subtitleFile, charset);
										FileUtils.writeStringToFile(subtitleFile, content, StandardCharsets.UTF_8);
									} catch (Exception ex) {}
								}
								AppUtils.showToast(this, MessageStrings.SUBTITLE_SAVED);
							} else {
								AppUtils.showToast(this, MessageStrings.ERROR);
							}
							detector.reset();
							break;
						}
					}
				}
				zin.close();
			} catch (Exception e) {
				// A write that broke off leaves no partial file, which would block a later save.
				IOUtils.closeQuietly(fout);
				FileUtils.deleteQuietly(subtitleFile);
				AppUtils.showToast(this, MessageStrings.ERROR);
			}
		} else {
			AppUtils.showToast(this, MessageStrings.SUBTITLE_EXISTS);
		}
	}
}
