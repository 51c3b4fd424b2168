/*
 * Request for the online state of several users at once.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** Which of these users are online. Answer: Map uid -> Boolean. */
public class OnlineStatusApi implements IRequestApi {
    private final List<String> userUids;

    /**
     * Keeps the given list itself, not a copy.
     */
    public OnlineStatusApi(List<String> userUids) { this.userUids = userUids; }
    @Override public String getApi() { return "user/online/status"; }
}
