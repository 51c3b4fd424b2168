/*
 * Request that reads a chat's scheduled-deletion setting.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The chat's scheduled deletion (isGroup 1/0); answers the days kept, 0 = off. */
public final class ScheduleGetInfoApi implements IRequestApi {
    private String userUid, chatId;
    /**
     * isGroup is an int, 1 or 0, not a boolean.
     */
    private int isGroup;

    @Override public String getApi() { return "chat/schedule/get"; }
    public ScheduleGetInfoApi setUserUid(String v) { userUid = v; return this; }
    public ScheduleGetInfoApi setChatId(String v) { chatId = v; return this; }
    public ScheduleGetInfoApi setIsGroup(int v) { isGroup = v; return this; }

    public static final class Response {
        /**
         * 0 days means scheduled deletion is off.
         */
        private int delayDays;
        public Response(int delayDays) { this.delayDays = delayDays; }
        public int getDelayDays() { return delayDays; }
    }
}
