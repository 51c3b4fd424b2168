/*
 * Payload of a contact card that names one user by id, nickname and avatar; the fields stay fixed
 * once built.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** Contact card (type 7). */
public class MsgCardContent extends MsgBaseContent {
    private String userUid;
    private String nickname;
    private String avatar;

    public MsgCardContent() {
    }

    public MsgCardContent(String userUid, String nickname, String avatar) {
        this.userUid = userUid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    @Override
    public String getSummary() {
        // The summary is the localized card prefix with the nickname appended directly, without a
        // separator.
        return str(R.string.jimsdk_summary_card) + nickname;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
