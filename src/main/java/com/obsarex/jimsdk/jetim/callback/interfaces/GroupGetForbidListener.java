/*
 * Two outcomes: onSuccess with both mute flags and the mute window times, or onFail with a code
 * and message.
 */
package com.obsarex.jimsdk.jetim.callback.interfaces;

/** Answer of a group's mute state: whole group muted, this member muted, since when and until when (-1 for ever). */
public interface GroupGetForbidListener {
    void onSuccess(boolean isForbid, boolean isPersonImMute, long imMuteTime, long endTime);

    void onFail(int code, String msg);
}
