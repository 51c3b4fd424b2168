// Stand-in for the IM client SDK (com.owen.im, not obtainable): the messages of a merge-forward message
// (type 6). Its content JSON holds "title" and "msgBeans" (the forwarded MsgBeans, nested
// merge-forwards included).
package com.owen.im.internal.model.message;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public class MergeForwardMessage {
    private String title;
    private List<MsgBean> msgBeans;

    public String getTitle() { return title; }
    public List<MsgBean> getMsgBeans() { return msgBeans; }
}
