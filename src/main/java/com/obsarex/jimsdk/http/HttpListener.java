/*
 * No-op hooks that SimpleHttpCallback calls last; override only the one needed.
 */
package com.obsarex.jimsdk.http;

/** Listener handed to a SimpleHttpCallback; told of the answer after the callback. */
public class HttpListener<T> {
    public void onSucceed(T result) {
    }

    public void onFail(Exception e) {
    }
}
