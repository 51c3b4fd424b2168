/*
 * Keeps a group announcement's id, title and body. Its summary is the announcement label followed
 * by the title, or by the body when there is no title.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** Group announcement (type 16). */
public class MsgGroupNoticeContent extends MsgBaseContent {
    private String noticeId;
    private String title;
    private String content;

    public MsgGroupNoticeContent() {
    }

    public MsgGroupNoticeContent(String noticeId, String title, String content) {
        this.noticeId = noticeId;
        this.title = title;
        this.content = content;
    }

    @Override
    public String getSummary() {
        // Only a null title falls back to the body. An empty title is still used, so the summary
        // is then the label alone.
        return str(R.string.jimsdk_summary_group_notice) + (title == null ? content : title);
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
