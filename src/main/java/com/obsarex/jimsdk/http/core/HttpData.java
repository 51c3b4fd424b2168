/*
 * Holds a decoded answer envelope, and isSuccess compares its code with SUCCESS. An envelope whose
 * code was never filled stays at 0, so it counts as a failure.
 */
package com.obsarex.jimsdk.http.core;

/** The server's answer: {"code":10000,"message":"","description":"","data":...}. */
public class HttpData<T> {
    public static final int SUCCESS = 10000;

    private int code;
    private String message;
    private String description;
    /**
     * The payload, typed by the caller's type argument; it stays null when the answer has no data.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
