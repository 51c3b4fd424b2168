/*
 * Singleton that fetches a group's mute state and its current call from the server and turns the
 * replies into the SDK listener calls. Both requests are built from the shared GroupApi, which
 * differs only in path and the newSource flag. Both failures go through fail. It reports a server
 * error with its own code and message, and any other exception with code 99999.
 */
package com.obsarex.im.chat.utils;

import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.HttpListener;
import com.obsarex.jimsdk.http.IRequestApi;
import com.obsarex.jimsdk.http.SimpleHttpCallback;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.http.exception.ResultException;
import com.obsarex.jimsdk.jetim.callback.interfaces.GroupGetChatCallListener;
import com.obsarex.jimsdk.jetim.callback.interfaces.GroupGetForbidListener;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBizCallContent;

/** Group chat state asked of the server: the mute state and the running call. Answers come on the main thread. */
public final class ChatBusinessTaskUtils {
    private static final ChatBusinessTaskUtils INSTANCE = new ChatBusinessTaskUtils();

    public static ChatBusinessTaskUtils getInstance() {
        return INSTANCE;
    }

    public void getGroupForbid(String groupId, GroupGetForbidListener listener) {
        HttpEngine.request(new GroupApi("group/forbid/info", groupId, false), new SimpleHttpCallback<HttpData<ForbidInfo>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ForbidInfo> result) {
                // A reply without data reads as a fresh ForbidInfo: both flags false and both
                // times 0.
                ForbidInfo f = result.getData() == null ? new ForbidInfo() : result.getData();
                listener.onSuccess(f.isForbid, f.isPersonImMute, f.imMuteTime, f.endTime);
            }

            @Override
            public void onFail(Exception e) {
                fail(e, listener::onFail);
            }
        });
    }

    /** newSource asks the call service of the newer call engine. */
    public void getGroupCall(String groupId, boolean newSource, GroupGetChatCallListener listener) {
        HttpEngine.request(new GroupApi("group/call/info", groupId, newSource), new SimpleHttpCallback<HttpData<MsgBizCallContent>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<MsgBizCallContent> result) {
                // The first argument is true exactly when the server returned call content;
                // without data the listener gets false and null.
                listener.onSuccess(result.getData() != null, result.getData());
            }

            @Override
            public void onFail(Exception e) {
                fail(e, listener::onFail);
            }
        });
    }

    private static void fail(Exception e, Fail f) {
        // Server errors carry their own code and message; anything else, such as a network error,
        // is reported as 99999 with the exception's message, which may be null.
        if (e instanceof ResultException) f.onFail(((ResultException) e).getHttpData().getCode(), ((ResultException) e).getHttpData().getMessage());
        else f.onFail(99999, e.getMessage());
    }

    private interface Fail {
        void onFail(int code, String msg);
    }

    private static final class GroupApi implements IRequestApi {
        /**
         * Marked transient, so Gson by default leaves the path out when it serializes this object.
         */
        private final transient String api;
        private final String groupId;
        /**
         * getGroupForbid always passes false; only getGroupCall lets the caller choose.
         */
        private final boolean newSource;

        GroupApi(String api, String groupId, boolean newSource) {
            this.api = api;
            this.groupId = groupId;
            this.newSource = newSource;
        }

        @Override
        public String getApi() {
            return api;
        }
    }

    private static final class ForbidInfo {
        boolean isForbid, isPersonImMute;
        long imMuteTime, endTime;
    }
}
