// Part of the Fast Android Networking replacement (see AndroidNetworking): a built request and its
// builders. Requests run on a background thread; listeners are called on the main thread.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each request here runs as a plain OkHttp call on one shared cached thread pool, with none of the
 * library's request priorities, tags or cancelling.
 */
public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Request request;
    private final OkHttpClient client;

    private ANRequest(Request request, OkHttpClient client) {
        this.request = request;
        this.client = client;
    }

    private interface Reader {
        void read(Response response) throws IOException;
    }

    private void run(Reader reader, java.util.function.Consumer<ANError> onError) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                reader.read(client.newCall(request).execute());
            } catch (IOException e) {
                main.post(() -> onError.accept(new ANError(e)));
            }
        });
    }

    /** The body is handed on as a String when the status is a success, as an ANError otherwise. */
    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        run(response -> {
            String body = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                main.post(() -> listener.onResponse(body));
            } else {
                main.post(() -> listener.onError(new ANError(response.code(), body)));
            }
        }, listener::onError);
    }

    /** The response is handed on whatever its status. */
    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        run(response -> {
            // The body is read here, off the main thread, so the listener may read it again.
            Response buffered = response.newBuilder().body(okhttp3.ResponseBody.create(
                    response.body() != null ? response.body().contentType() : null,
                    response.body() != null ? response.body().bytes() : new byte[0])).build();
            main.post(() -> listener.onResponse(buffered));
        }, listener::onError);
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        run(response -> {
            byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
            Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
            if (bitmap != null) {
                main.post(() -> listener.onResponse(bitmap));
            } else {
                main.post(() -> listener.onError(new ANError(response.code(), "")));
            }
        }, listener::onError);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final String url;
        final Request.Builder builder;
        OkHttpClient client;

        Builder(String url) {
            this.url = url;
            this.builder = new Request.Builder().url(url);
        }

        public T setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return (T) this;
        }

        public T addHeaders(String key, String value) {
            builder.addHeader(key, value);
            return (T) this;
        }

        public T addHeaders(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) builder.addHeader(e.getKey(), e.getValue());
            }
            return (T) this;
        }

        public T setUserAgent(String userAgent) {
            builder.header("User-Agent", userAgent);
            return (T) this;
        }

        public T doNotCacheResponse() {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            return (T) this;
        }

        abstract Request request();

        public ANRequest build() {
            return new ANRequest(request(), client != null ? client : AndroidNetworking.getClient());
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {
        private final String method;

        public GetRequestBuilder(String url, String method) {
            super(url);
            this.method = method;
        }

        @Override
        Request request() {
            return builder.method(method, null).build();
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {
        private String contentType = "application/x-www-form-urlencoded";
        private String stringBody;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            super(url);
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        /** The object's fields are sent as form fields, by their JSON names. */
        public PostRequestBuilder addBodyParameter(Object object) {
            JsonElement tree = new Gson().toJsonTree(object);
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) form.add(e.getKey(), e.getValue().getAsString());
            }
            return this;
        }

        @Override
        Request request() {
            RequestBody body = stringBody != null
                    ? RequestBody.create(MediaType.parse(contentType), stringBody)
                    : form.build();
            return builder.post(body).build();
        }
    }
}
