/*
 * Request that writes a chat's scheduled-deletion setting.
 */
package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Sets the chat's scheduled deletion: messages older than delayDays go; 0 turns it off. */
public final class ScheduleSetInfoApi implements IRequestApi {
    private String userUid, chatId;
    /**
     * Both fields default to 0, so an unset delayDays turns deletion off, and an unset isGroup
     * means a single chat.
     */
    private int delayDays, isGroup;

    @Override public String getApi() { return "chat/schedule/set"; }
    public ScheduleSetInfoApi setUserUid(String v) { userUid = v; return this; }
    public ScheduleSetInfoApi setChatId(String v) { chatId = v; return this; }
    public ScheduleSetInfoApi setDelayDays(int v) { delayDays = v; return this; }
    public ScheduleSetInfoApi setIsGroup(int v) { isGroup = v; return this; }
}
