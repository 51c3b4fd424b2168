// Stand-in for the IM client SDK (com.owen.im, not obtainable): conversations of the local store
// (draft with its @-list, unread count, pinned time, do-not-disturb). Pin and do-not-disturb are
// sent to the server (im/conversation/set) and kept when it accepts them.
package com.owen.im.internal;

import android.text.TextUtils;

import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupOperateListener;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.tool.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationManager {
    private final OIM oim;

    public ConversationManager(OIM oim) {
        this.oim = oim;
    }

    /** The stored conversation, or null. */
    public ConversationEntity l(String chatId) {
        return oim.db().conv(chatId);
    }

    /** The stored conversations, newest first. */
    public List<ConversationEntity> getConversationList() {
        List<ConversationEntity> list = oim.db().convs();
        list.sort((a, b) -> Long.compare(b.getLastTime(), a.getLastTime()));
        return list;
    }

    private ConversationEntity getOrNew(String chatId, int chatType) {
        ConversationEntity c = l(chatId);
        return c != null ? c : new ConversationEntity(chatId, chatType);
    }

    /** The draft of chatId: the JSON of a TextMsgContent (TextMsgContent.from reads it), or null. */
    public String n(String chatId) {
        ConversationEntity c = l(chatId);
        return c == null ? null : c.getDraft();
    }

    /** Saves (or, for empty text, clears) the draft: the text and its mention list (see TextMsgContent.from). */
    public void A(String chatId, String text, ArrayList<HashMap<String, Object>> atList) {
        ConversationEntity c = l(chatId);
        if (c == null && TextUtils.isEmpty(text)) return;
        if (c == null) c = new ConversationEntity(chatId, oim.db().group(chatId) != null ? 1 : 0);
        c.setDraft(TextUtils.isEmpty(text) ? null : TextMsgContent.from(text, atList).toJson());
        oim.db().saveConv(c);
    }

    /** Sets the unread count. */
    public void y(ConversationEntity entity, int unread, boolean save) {
        ConversationEntity c = getOrNew(entity.getChatId(), entity.getChatType());
        c.setUnreadCount(unread);
        entity.setUnreadCount(unread);
        oim.db().saveConv(c);
    }

    /** Turns do-not-disturb on or off. */
    public void v(String chatId, int chatType, boolean on, GroupOperateListener l) {
        set(chatId, chatType, "dnd", on, l);
    }

    /** Pins or unpins the conversation. */
    public void x(String chatId, int chatType, boolean on, GroupOperateListener l) {
        set(chatId, chatType, "pinned", on, l);
    }

    private void set(String chatId, int chatType, String key, boolean on, GroupOperateListener l) {
        OIM.IO.execute(() -> {
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("chatId", chatId);
                body.put("chatType", chatType);
                body.put(key, on);
                oim.post("im/conversation/set", body);
                ConversationEntity c = getOrNew(chatId, chatType);
                if (key.equals("dnd")) c.setDnd(on);
                else c.setPinnedTime(on ? TimeUtils.currentTime() : 0);
                oim.db().saveConv(c);
                OIM.main(l::onSuccess);
            } catch (Exception e) {
                OIM.main(() -> l.onFail(OIM.ApiError.code(e), e.getMessage()));
            }
        });
    }
}
