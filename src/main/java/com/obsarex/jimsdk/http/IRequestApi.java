/*
 * A single method, so any request class can supply its own server path.
 */
package com.obsarex.jimsdk.http;

/** A request object: its fields are the JSON body, getApi() the path on the server. */
public interface IRequestApi {
    String getApi();
}
