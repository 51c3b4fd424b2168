/*
 * Carries a failed answer: the exception message is the answer's message, and the whole HttpData
 * stays reachable for its code and data.
 */
package com.obsarex.jimsdk.http.exception;

import com.obsarex.jimsdk.http.core.HttpData;

/** The server answered with a code other than success. */
public class ResultException extends Exception {
    private final HttpData<?> httpData;

    public ResultException(HttpData<?> httpData) {
        super(httpData.getMessage());
        this.httpData = httpData;
    }

    public HttpData<?> getHttpData() {
        return httpData;
    }
}
