// Part of the Fast Android Networking replacement (see AndroidNetworking).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface OkHttpResponseListener {
    void onResponse(okhttp3.Response response);

    void onError(ANError anError);
}
