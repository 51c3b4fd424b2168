/*
 * A Runnable meant for a worker thread. It lists the received-files folder of one chat, builds a
 * FileEntity for each file, and posts the list to the main thread through Utils.post.
 */
package com.obsarex.jimsdk.jetim.task.buss;

import com.obsarex.jimsdk.jetim.utils.Utils;
import com.owen.im.internal.cache.FileEntity;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the files of a chat that were received and saved on this device (the IM client's
 * chat/&lt;chatId&gt;/recv folder), newest first, and hands them to the callback on the main thread.
 */
public class StorageGetAllFileMsgCacheTask implements Runnable {
    private final String chatId;
    private final Callback callback;

    public StorageGetAllFileMsgCacheTask(String chatId, Callback callback) {
        this.chatId = chatId;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<FileEntity> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable. The filter keeps plain
        // files and drops subfolders.
        File[] files = new File(StorageUtil.root(), "chat/" + chatId + "/recv").listFiles(File::isFile);
        if (files != null) {
            // Comparing b before a sorts by lastModified descending, which puts the newest file
            // first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                list.add(new FileEntity(f.getName(), f.getPath(), f.length(), "recv"));
            }
        }
        // Posted even when the list is empty, so the callback runs exactly once, on the main
        // thread.
        Utils.post(() -> callback.onFilesLoaded(list));
    }

    public interface Callback {
        void onFilesLoaded(ArrayList<FileEntity> files);
    }
}
