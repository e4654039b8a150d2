/*
 * Sends requests through one shared OkHttpClient and moves their answers to the main thread.
 * RequestAsyn builds a GET or POST from the URL and params and enqueues it. A non-2xx status, a
 * transport failure or a parser exception all end in onError. Otherwise the body is read and
 * parsed on OkHttp's worker thread, and onResponse then onSuccess run on the main thread.
 * initClient swaps in the configured client, and only requests sent after it use that client.
 */
package com.dalrovo.www.okhttp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.parser.BaseParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests whose answers are parsed off the main thread and delivered on it.
 * Method 8193 is a GET with the params as the query string, 8194 a POST with them as a form.
 */
public class OkHttpClientManager {
    public static final int METHOD_GET = 8193;
    public static final int METHOD_POST = 8194;
    /**
     * A default client until initClient replaces it, so requests sent earlier run without the
     * timeouts and the cache.
     */
    private static OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void initClient(Context context) {
        // 15 s to connect and 20 s per read, with a response cache of 10 MiB (10 × 1024 × 1024
        // bytes) in the app's cache directory.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024))
                .build();
    }

    public static <T> void RequestAsyn(int method, String url, Map<String, String> params,
                                       final ResultCallback<T> callback, final BaseParser<T> parser, Object tag) {
        // The tag travels with the request, so the caller can identify its calls later.
        Request.Builder builder = new Request.Builder().tag(tag);
        if (method == METHOD_POST) {
            FormBody.Builder form = new FormBody.Builder();
            // Null params send an empty form body.
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            builder.url(urlBuilder.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A 4xx or 5xx status is turned into an IOException so it takes the same error
                    // path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here, on OkHttp's worker thread, because the response
                    // cannot be read on the main thread after it is closed.
                    final String body = response.body().string();
                    // Parsing also runs off the main thread; an exception from the parser skips
                    // both success callbacks and is delivered to onError.
                    final T result = parser.parse(body);
                    // Both callbacks run in one posted task, so onSuccess always follows its
                    // onResponse directly.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    postError(callback, call, e);
                } finally {
                    // Closing the response releases the connection on every path, success or
                    // error.
                    response.close();
                }
            }
        });
    }

    private static void postError(final ResultCallback<?> callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
