/*
 * Wraps a single shared OkHttpClient for GET, form POST and HEAD requests, all sent
 * asynchronously. Each response is read on OkHttp's thread, then handed to the caller on the main
 * thread through one Handler, so callbacks may touch views. init replaces the client with one that
 * has fixed timeouts; calls made before it use a default client.
 */
package com.dalrovo.launcher.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP calls whose callbacks run on the main thread.
 */
public class OkHttpManager {
    /**
     * Not final: init swaps it, and only requests made after that use the 15 s connect and 30 s
     * read timeouts.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Every callback is posted to the main looper through this handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OkHttpCallback {
        void onError(String errorMessage);

        void onSuccess(String response);
    }

    public interface SizeCallback {
        void onDownloadError(String message);

        void ongetFileSeize(long fileSize);
    }

    public static class Header {
        final String name, value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class Param {
        final String key, value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static void init() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static void get(Header[] headers, String url, OkHttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Header header : headers) {
                // header replaces earlier values of the same name, so with duplicate names in the
                // array the last one wins.
                builder.header(header.name, header.value);
            }
        }
        enqueue(builder.build(), callback);
    }

    public static void get(Param[] params, String url, OkHttpCallback callback) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, on the calling thread
        // and before any request is queued.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Param param : params) {
                urlBuilder.addQueryParameter(param.key, param.value);
            }
        }
        enqueue(new Request.Builder().url(urlBuilder.build()).build(), callback);
    }

    public static void post(Param[] params, String url, OkHttpCallback callback) {
        // The body is form-encoded; with no params an empty form is still sent as a POST.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                form.add(param.key, param.value);
            }
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /**
     * Asks for the headers only and reports the Content-Length; an answer without one is an error.
     */
    public static void getFileSizeFromUrl(String url, final SizeCallback callback) {
        client.newCall(new Request.Builder().url(url).head().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postSizeError(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed status or a missing Content-Length both give -1 and end in
                // onDownloadError; a HEAD that answers 200 with "Content-Length: 5120" reports
                // 5120.
                final long size = response.isSuccessful() ? Long.parseLong(response.header("Content-Length", "-1")) : -1;
                response.close();
                if (size < 0) {
                    postSizeError(callback, "no file size, HTTP " + response.code());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.ongetFileSeize(size);
                    }
                });
            }
        });
    }

    private static void postSizeError(final SizeCallback callback, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadError(message);
            }
        });
    }

    /**
     * The whole body is read into a string on OkHttp's thread; a non-2xx answer goes to onError as
     * the code followed by the body, e.g. "HTTP 404 Not Found".
     */
    private static void enqueue(Request request, final OkHttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        post(callback, true, body);
                    } else {
                        post(callback, false, "HTTP " + response.code() + " " + body);
                    }
                } catch (IOException e) {
                    post(callback, false, e.toString());
                } finally {
                    // The response is closed on every path, including when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }

    /**
     * Both outcomes are posted, so a callback never runs on the network thread.
     */
    private static void post(final OkHttpCallback callback, final boolean success, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message);
                }
            }
        });
    }
}
