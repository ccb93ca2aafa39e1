package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stands in for Fast Android Networking's listener of a request answered as a string. Both
 * methods run on the main thread.
 */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
