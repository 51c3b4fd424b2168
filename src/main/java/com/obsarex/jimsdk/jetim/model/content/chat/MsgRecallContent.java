/*
 * Describes a recall notice: which server message was withdrawn, whether its row is shown, and who
 * withdrew it. When reading, OIMMsgBeanConverterUtils also copies backMsgType onto the
 * MessageModel.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** Recall notice (type 8): names the recalled message by its server id, and its type. */
public class MsgRecallContent extends MsgBaseContent {
    private String recallSMsgId;
    /** Whether the notice row is shown in the chat. */
    private boolean showNotice = true;
    /** Who withdrew it (1: its sender); groups don't show a notice of 0 or less. */
    private int backMsgType;

    /**
     * Gson builds instances through a no-argument constructor when one exists, so showNotice stays
     * true when the JSON has no showNotice key.
     */
    public MsgRecallContent() {
    }

    public MsgRecallContent(String recallSMsgId, boolean showNotice, int backMsgType) {
        this.recallSMsgId = recallSMsgId;
        this.showNotice = showNotice;
        this.backMsgType = backMsgType;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_recall);
    }

    /** Server id of the recalled message. */
    public String getRecallSMsgId() {
        return recallSMsgId;
    }

    /** Whether the notice is shown. */
    public boolean isShowNotice() {
        return showNotice;
    }

    public int getBackMsgType() {
        return backMsgType;
    }
}
