/*
 * Request that carries a complaint's target, type and text to complain/add.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** A complaint about a user or a group. Answer: Boolean. */
public class ComplainApi implements IRequestApi {
    /**
     * Final, and set only by the constructor, since the class has no setters.
     */
    private final String targetId, type, content;

    /** type: "0" a user. */
    public ComplainApi(String targetId, String type, String content) {
        this.targetId = targetId;
        this.type = type;
        this.content = content;
    }
    @Override public String getApi() { return "complain/add"; }
}
