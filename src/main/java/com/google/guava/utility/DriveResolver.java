/*
 * Pulls the file id out of a Drive link, then asks the Drive files API on the configured host for
 * that file's name, size and video height. A found file becomes one DataMovieHD whose URL
 * downloads the file's media, titled with the movie title from DriveData. Both network outcomes
 * end in exactly one callback.
 */
package com.google.guava.utility;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.DriveConfig;
import com.google.guava.model.drive.Drive;
import com.google.guava.model.drive.DriveData;
import com.google.guava.model.moviehd.DataMovieHD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the Drive file behind a link and describes it through the Drive files API.
 */
public class DriveResolver {
    /**
     * Accepts file/d/, open?id= and uc?id= links, with an optional export parameter before id, and
     * takes an id of at least ten letters, digits, underscores or hyphens.
     */
    private static final Pattern ID = Pattern.compile("drive\\.google\\.com/(?:file/d/|open\\?id=|uc\\?(?:export=\\w+&)?id=)([\\w-]{10,})");

    public interface FilesCallback {
        void onFiles(List<DataMovieHD> list);
    }

    /** The Drive file id of a Drive link, or null for any other link. */
    public static String extractDriveId(String url) {
        if (url == null) return null;
        Matcher matcher = ID.matcher(url);
        // find() searches anywhere in the text, so for ".../file/d/AbCdEfGhIj12/view" the id is
        // AbCdEfGhIj12, stopping at the slash.
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Calls back with the file as a playable entry, or an empty list when it cannot be read. */
    public static void fetchDriveFiles(Context context, DriveConfig config, DriveData data, FilesCallback callback) {
        // fields limits the reply to what is read below; key is the API key from the config.
        String url = config.host + "/drive/v3/files/" + data.driveId + "?fields=id,name,mimeType,size,videoMediaMetadata&key=" + config.key;
        AndroidNetworking.get(url).setUserAgent(AppUtils.defaultUserAgent(context)).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                List<DataMovieHD> list = new ArrayList<>();
                try {
                    Drive drive = new Gson().fromJson(response, Drive.class);
                    // A reply without an id, such as an error body, gives an empty list.
                    if (drive != null && drive.id != null) {
                        DataMovieHD item = new DataMovieHD();
                        item.title = data.movieTitle;
                        item.filename = drive.name;
                        item.url = config.host + "/drive/v3/files/" + drive.id + "?alt=media&key=" + config.key;
                        item.hasSize = drive.size != null;
                        // desc reads name, formatted size and height in order, e.g. "a.mkv - size
                        // - 720p", and leaves out any part that is missing.
                        StringBuilder desc = new StringBuilder(drive.name == null ? "" : drive.name);
                        if (drive.size != null) desc.append(" - ").append(AppUtils.formatFileSize(drive.size));
                        if (drive.videoMediaMetadata != null && drive.videoMediaMetadata.height != null) {
                            desc.append(" - ").append(drive.videoMediaMetadata.height).append("p");
                        }
                        item.desc = desc.toString();
                        list.add(item);
                    }
                } catch (Exception ignored) {
                }
                // A parse failure also reaches here with an empty list.
                callback.onFiles(list);
            }

            @Override
            public void onError(ANError anError) {
                callback.onFiles(new ArrayList<>());
            }
        });
    }
}
