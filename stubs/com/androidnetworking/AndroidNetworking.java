package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Stands in for Fast Android Networking's entry point. Only form POST requests are made.
 */
public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
