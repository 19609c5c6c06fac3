/*
 * Fetches the stream list for one Drive link from the Drive host and parses it with Gson. It then
 * attaches the cookies the host set and the source's movie title to each stream. The callback
 * always gets a DriveStream, which is empty on any failure, so callers need no null check.
 */
package com.google.guava.utility;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;
import com.google.guava.model.config.DriveConfig;
import com.google.guava.model.drive.DriveStream;
import com.google.guava.model.main.DataDL;

import java.io.IOException;

import okhttp3.Response;

/**
 * Asks the Drive host for the streams of a Drive source, with the web user agent and headers of
 * the Drive config; the cookies that the host sets go with each stream.
 */
public class DriveLoader {

    public interface StreamCallback {
        void onStream(DriveStream stream);
    }

    /** Calls back with the streams found; none when the host fails. */
    public static void load(Context context, DriveConfig config, DataDL data, StreamCallback callback) {
        String id = DriveResolver.extractDriveId(data.url);
        // A link with no Drive id still makes a request, to host/streams/ with nothing after it.
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(config.host + "/streams/" + (id != null ? id : ""));
        request.setUserAgent(config.uaWeb != null ? config.uaWeb : AppUtils.defaultUserAgent(context));
        if (config.header != null) {
            for (String header : config.header) {
                // each entry holds name and value separated by "0000", as in the other configs
                String[] pair = header.split("0000");
                request.addHeaders(pair[0], pair[1]);
            }
        }
        request.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                DriveStream stream = null;
                try {
                    // A non-2xx status, an unreadable body or invalid JSON leaves stream null, and
                    // it is replaced by an empty one below.
                    if (response.isSuccessful()) {
                        stream = new Gson().fromJson(response.body().string(), DriveStream.class);
                    }
                } catch (IOException | RuntimeException ignored) {
                }
                if (stream == null || stream.embeds == null) {
                    stream = new DriveStream();
                }
                // Set-Cookie headers are joined whole, attributes included, whereas CookieHelper
                // keeps only the name=value part.
                String cookies = android.text.TextUtils.join("; ", response.headers("Set-Cookie"));
                for (DriveStream.Embed embed : stream.embeds) {
                    // Values already in the reply take precedence; only missing cookies and titles
                    // are filled in.
                    if (embed.cookies == null && !cookies.isEmpty()) embed.cookies = cookies;
                    if (embed.movieTitle == null && data.movieTitle != null) embed.movieTitle = data.movieTitle.toString();
                }
                callback.onStream(stream);
            }

            @Override
            public void onError(ANError anError) {
                // Network errors also answer with an empty stream, so the callback runs exactly
                // once per call.
                callback.onStream(new DriveStream());
            }
        });
    }
}
