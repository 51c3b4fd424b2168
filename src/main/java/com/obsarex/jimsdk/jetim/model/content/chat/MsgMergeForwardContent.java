package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

import java.util.List;

/** Merge-forward message (type 6): a title and the first lines of the forwarded messages. */
public class MsgMergeForwardContent extends MsgBaseContent {
    private String title;
    private List<String> lines;

    public MsgMergeForwardContent() {
    }

    public MsgMergeForwardContent(String title, List<String> lines) {
        this.title = title;
        this.lines = lines;
    }

    @Override
    public String f() {
        return str(R.string.jimsdk_summary_merge_forward) + title;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLines() {
        return lines;
    }
}
