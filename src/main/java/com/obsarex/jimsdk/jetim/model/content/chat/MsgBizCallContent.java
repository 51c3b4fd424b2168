/*
 * Payload of a group call message. The summary is the same resource text for every event type, and
 * the event code, call kind, group, channel and member lists are exposed read-only.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;
import com.owen.im.internal.model.message.call.CallMemberDTO;

import java.util.List;

/**
 * A group call event (type 20): event 1 call started / state, 3, 4, 5, 7, 12 members left,
 * 9, 10 members joined, 11 call ended. members is who is in the call, changedMembers who joined or left.
 */
public class MsgBizCallContent extends MsgBaseContent {
    private int eventType;
    private boolean video;
    private String groupId;
    private String channelId;
    /**
     * No setter or constructor here fills these lists, so a caller should allow for null before
     * iterating.
     */
    private List<CallMemberDTO> members;
    private List<CallMemberDTO> changedMembers;

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_call);
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isVideo() {
        return video;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getChannelId() {
        return channelId;
    }

    public List<CallMemberDTO> getMembers() {
        return members;
    }

    public List<CallMemberDTO> getChangedMembers() {
        return changedMembers;
    }
}
