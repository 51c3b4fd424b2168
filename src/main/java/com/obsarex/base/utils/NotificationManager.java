/*
 * Cancels every notification of one chat by scanning the system's active notifications for the app
 * and matching each tag against the chat id. Both the tag and the id go to cancel, because a
 * tagged notification is identified by the pair.
 */
package com.obsarex.base.utils;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.blankj.utilcode.util.Utils;

/** The app's message notifications; each chat's are posted with the chat id as their tag. */
public final class NotificationManager {
    private static final NotificationManager INSTANCE = new NotificationManager();

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    /** Removes the notifications of one chat. */
    public void removeChatNotifications(String chatId) {
        android.app.NotificationManager nm = (android.app.NotificationManager)
                Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || chatId == null) return;
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            // chatId was checked non-null above, so calling equals on it means notifications
            // posted without a tag never match.
            if (chatId.equals(n.getTag())) nm.cancel(n.getTag(), n.getId());
        }
    }
}
