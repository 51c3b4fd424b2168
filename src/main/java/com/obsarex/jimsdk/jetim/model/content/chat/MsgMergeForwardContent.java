/*
 * Holds a forwarded bundle's title and the original MsgBean list, and summarises the bundle as the
 * label plus the title. getLines builds preview lines by converting each bean through
 * OIMMsgBeanConverterUtils and taking the summary of its content.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/** Merge-forward message (type 6): a title and the forwarded messages. */
public class MsgMergeForwardContent extends MsgBaseContent {
    private String title;
    private List<MsgBean> msgBeans;

    public MsgMergeForwardContent() {
    }

    public MsgMergeForwardContent(String title, List<MsgBean> msgBeans) {
        this.title = title;
        this.msgBeans = msgBeans;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_merge_forward) + title;
    }

    public String getTitle() {
        return title;
    }

    public List<MsgBean> getMsgBeans() {
        return msgBeans;
    }

    /** "sender: summary" of the first forwarded messages (at most max). */
    public List<String> getLines(int max) {
        List<String> lines = new ArrayList<>();
        if (msgBeans == null) return lines;
        for (MsgBean b : msgBeans) {
            // The size check runs before each add. So max 0 or less returns an empty list, and max
            // 3 over 5 beans returns 3 lines.
            if (lines.size() >= max) break;
            // Each line builds a full MessageModel; for a group message that conversion also looks
            // up the sender's group member.
            lines.add(b.getSenderNickName() + ": " + OIMMsgBeanConverterUtils.toMessageModel(b).getMessageTypeBaseModel().getSummary());
        }
        return lines;
    }
}
