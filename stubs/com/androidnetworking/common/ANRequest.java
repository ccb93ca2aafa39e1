/*
 * Sends each request as a URL-encoded form POST on a new thread, not the library's thread pool,
 * and posts the body or an ANError to the main looper.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for Fast Android Networking's ANRequest: a form POST sent over HttpURLConnection on
 * its own thread, with the answer handed to the listener on the main thread.
 */
public class ANRequest {
    private final String url;
    private final String body;

    private ANRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void getAsString(StringRequestListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    connection.disconnect();
                    handler.post(() -> listener.onError(new ANError("HTTP " + code)));
                    return;
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
                }
                String response = answer.toString("UTF-8");
                handler.post(() -> listener.onResponse(response));
            } catch (Exception e) {
                handler.post(() -> listener.onError(new ANError(e)));
            }
        }).start();
    }

    public static class PostRequestBuilder {
        private final String url;
        private final StringBuilder body = new StringBuilder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        /**
         * Ignores the priority, whereas the library uses it to order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.toString());
        }
    }
}
