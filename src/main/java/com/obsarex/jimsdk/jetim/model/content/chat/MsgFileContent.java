/*
 * Holds a file message's name and size, plus the localPath field inherited from MsgBaseContent;
 * its summary is the file label followed by the file name.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import com.obsarex.imsdk.R;

/** File message (type 5). */
public class MsgFileContent extends MsgBaseContent {
    private String fileName;
    private long size;

    public MsgFileContent() {
    }

    /**
     * localPath is set on the field inherited from MsgBaseContent, not on a field of this class.
     */
    public MsgFileContent(String fileName, String localPath, long size) {
        this.fileName = fileName;
        this.localPath = localPath;
        this.size = size;
    }

    @Override
    public String getSummary() {
        return str(R.string.jimsdk_summary_file) + fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }
}
