/*
 * Wraps an optional HttpListener and passes success straight on to it. A failure is first reported
 * through HttpExceptionHandler and then passed on. A null listener is allowed and is simply
 * skipped.
 */
package com.obsarex.jimsdk.http;

import com.obsarex.base.http.HttpExceptionHandler;

/** Callback of one request; its type argument is the type the answer is read into. */
public class SimpleHttpCallback<T> {
    private final HttpListener<T> listener;

    public SimpleHttpCallback(HttpListener<T> listener) {
        this.listener = listener;
    }

    public void onSucceed(T result) {
        if (listener != null) listener.onSucceed(result);
    }

    /** By default the error is reported to the user. */
    public void onFail(Exception e) {
        HttpExceptionHandler.handle(e);
        if (listener != null) listener.onFail(e);
    }
}
