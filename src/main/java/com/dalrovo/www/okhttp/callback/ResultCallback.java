/*
 * Callers subclass it for each request; OkHttpClientManager calls onResponse and onSuccess
 * together after a 2xx reply, and onError otherwise.
 */
package com.dalrovo.www.okhttp.callback;

import okhttp3.Call;

/**
 * A request's outcome, delivered on the main thread: the raw body, then the parsed value, or the
 * error.
 */
public abstract class ResultCallback<T> {

    public abstract void onResponse(String response);

    public abstract void onSuccess(T response);

    public abstract void onError(Call call, Exception exception);
}
