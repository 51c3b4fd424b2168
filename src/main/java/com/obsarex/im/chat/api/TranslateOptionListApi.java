/*
 * Request for translation options: fluent setters fill the parameters and getApi gives the
 * endpoint path; channelCode stays null unless set.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Translation channels (no channelCode) or the target languages of one channel; answers List<ModifyVO>. */
public final class TranslateOptionListApi implements IRequestApi {
    private String userUid, channelCode;

    @Override public String getApi() { return "translate/options"; }
    public TranslateOptionListApi setUserUid(String v) { userUid = v; return this; }
    public TranslateOptionListApi setChannelCode(String v) { channelCode = v; return this; }
}
