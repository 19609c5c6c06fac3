// Part of the Fast Android Networking replacement (see AndroidNetworking).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface BitmapRequestListener {
    void onResponse(android.graphics.Bitmap response);

    void onError(ANError anError);
}
