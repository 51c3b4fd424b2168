// Stand-in for the IM client SDK (com.owen.im, not obtainable): a cached file of a chat.
package com.owen.im.internal.cache;

public class FileEntity {
    private final String name, path, tag;
    private final long size;

    public FileEntity(String name, String path, long size, String tag) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.tag = tag;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
    public long getSize() { return size; }
    public String getTag() { return tag; }
}
