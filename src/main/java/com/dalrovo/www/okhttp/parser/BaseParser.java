/*
 * Callers subclass it per request; parse runs on OkHttp's worker thread, and whatever it throws is
 * delivered to onError.
 */
package com.dalrovo.www.okhttp.parser;

/**
 * Turns a response body into the value a request's callback receives.
 */
public abstract class BaseParser<T> {

    public abstract T parse(String response) throws Exception;
}
