package com.obsarex.im.chat.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Sets the chat's scheduled deletion: messages older than delayDays go; 0 turns it off. */
public final class ScheduleSetInfoApi implements IRequestApi {
    private String userUid, chatId;
    private int delayDays, isGroup;

    @Override public String getApi() { return "chat/schedule/set"; }
    public ScheduleSetInfoApi d(String v) { userUid = v; return this; }
    public ScheduleSetInfoApi c(String v) { chatId = v; return this; }
    public ScheduleSetInfoApi b(int v) { delayDays = v; return this; }
    public ScheduleSetInfoApi a(int v) { isGroup = v; return this; }
}
