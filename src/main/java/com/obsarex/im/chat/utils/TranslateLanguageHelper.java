/*
 * Reads a group notice's text, giving "" for a missing notice or missing content.
 */
package com.obsarex.im.chat.utils;

import com.owen.im.internal.connect.db.model.GroupEntity;

public final class TranslateLanguageHelper {
    private TranslateLanguageHelper() {
    }

    /** The text of a group's notice ("" for none); notices come in the one language they were written in. */
    public static String getNoticeContent(GroupEntity.GroupNoticeDTO notice) {
        return notice == null || notice.getContent() == null ? "" : notice.getContent();
    }
}
