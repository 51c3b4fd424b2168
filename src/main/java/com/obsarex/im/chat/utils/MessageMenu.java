/*
 * Builds the action list for one long-pressed message in a single shared instance. start clears
 * the old items and stores the message and row type. The add calls then append extras, and each
 * checks what start already put in, so they must follow start. Items keep the order they were
 * added in. The message and popup stay stored until clear, so the code that handles a chosen
 * action can read them back through the getters.
 */
package com.obsarex.im.chat.utils;

import android.text.TextUtils;

import com.lxj.xpopup.core.BasePopupView;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a message: which actions it offers, built step by step (start,
 * addWithdraw, addCopyTranslation, addTranslate), and the popup showing it. Actions: 289 copy,
 * 290 share, 291 delete, 292 withdraw, 293 quote, 294 collect, 295 multi-select, 296 text options,
 * 297 translate, 304 retranslate, 305 copy translation, 306 save sticker, 307 sticker pack,
 * 308 earpiece.
 */
public final class MessageMenu {
    public static final int COPY = 289, SHARE = 290, DELETE = 291, WITHDRAW = 292, QUOTE = 293, COLLECT = 294,
            MULTI = 295, TEXT_OPTIONS = 296, TRANSLATE = 297, RETRANSLATE = 304, COPY_TRANSLATION = 305,
            SAVE_STICKER = 306, STICKER_PACK = 307, EARPIECE = 308;
    /**
     * Only one instance exists, so only one menu is built at a time, and each start overwrites the
     * previous one's items, message and type.
     */
    private static final MessageMenu INSTANCE = new MessageMenu();
    private final List<Integer> items = new ArrayList<>();
    /**
     * Read again by addTranslate, so it is only meaningful after start.
     */
    private MessageModel message;
    private BasePopupView popup;
    private int type;

    public static MessageMenu getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the menu of message (row type type, 500 = quoting text). A message not yet sent offers
     * copy (text) and delete only; linkOn adds the text options of a text.
     */
    public MessageMenu start(int type, MessageModel m, boolean linkOn) {
        items.clear();
        message = m;
        this.type = type;
        // Rows 0, 10 and 500 count as text; the same test is repeated in addTranslate against the
        // stored type.
        boolean text = type == 0 || type == 10 || type == 500;
        // A null message is treated as status 0, so it falls through to the full per-type list
        // below.
        int status = m == null ? 0 : m.getMsgStatus();
        // Statuses 1, 3 and 4 stop here: COPY is kept only for text rows, and DELETE only for the
        // sender's own message.
        if (status == 1 || status == 3 || status == 4) {
            if (text) items.add(COPY);
            if (m != null && m.isMeSend()) items.add(DELETE);
            return this;
        }
        switch (type) {
            case 0: case 10: case 500:
                // Example: type 0, status 2, linkOn true gives COPY, SHARE, QUOTE, COLLECT,
                // DELETE, MULTI, TEXT_OPTIONS in that order.
                add(COPY, SHARE, QUOTE, COLLECT, DELETE, MULTI);
                // Quoting text (500) never gets the text options, even with linkOn.
                if (linkOn && type != 500) items.add(TEXT_OPTIONS);
                break;
            case 1: case 2: case 5:
                add(SHARE, QUOTE, COLLECT, DELETE, MULTI);
                break;
            case 4:
                add(EARPIECE, QUOTE, DELETE, MULTI);
                break;
            case 12:
                add(SAVE_STICKER);
                // The sticker-pack action needs sticker content with a non-empty package id, and
                // it sits right after SAVE_STICKER.
                if (m != null && m.getMessageTypeBaseModel() instanceof MsgStickersContent
                        && !TextUtils.isEmpty(((MsgStickersContent) m.getMessageTypeBaseModel()).getPackageId())) items.add(STICKER_PACK);
                add(SHARE, QUOTE, DELETE, MULTI);
                break;
            case 6: case 18:
                add(SHARE, DELETE, MULTI);
                break;
            case 21:
                add(QUOTE, DELETE, MULTI);
                break;
            case 20:
                add(DELETE);
                break;
            // Any other type leaves the list empty, so hasItems is false and addWithdraw adds
            // nothing.
            default:
                break;
        }
        return this;
    }

    /** Adds withdraw for a message that may still be withdrawn. */
    public MessageMenu addWithdraw(int type, boolean canWithdraw) {
        // An empty list stays empty, so a message with no other action never offers withdraw
        // alone; WITHDRAW goes last.
        if (canWithdraw && !items.isEmpty()) items.add(WITHDRAW);
        return this;
    }

    /** A shown translation can be copied. */
    public MessageMenu addCopyTranslation(boolean translated) {
        // Depends on COPY from start, so a row without copy never offers to copy its translation.
        if (translated && items.contains(COPY)) items.add(COPY_TRANSLATION);
        return this;
    }

    /** A text with a translation offers translate, or retranslate once shown. */
    public MessageMenu addTranslate(boolean translatable, boolean translated) {
        boolean text = type == 0 || type == 10 || type == 500;
        // COPY alone does not rule out an unsent text, because start adds COPY for those too; that
        // is why the statuses are checked again here.
        if (text && items.contains(COPY) && message != null && message.getMsgStatus() != 1 && message.getMsgStatus() != 3
                && message.getMsgStatus() != 4) items.add(translated ? RETRANSLATE : TRANSLATE);
        return this;
    }

    /** The menu has at least one action. */
    public boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Returns the live list itself, so a later start or clear changes what the caller holds.
     */
    public List<Integer> getItems() {
        return items;
    }

    public void setPopup(BasePopupView popup) {
        this.popup = popup;
    }

    /** The message the menu is for. */
    public MessageModel getMessage() {
        return message;
    }

    /** The popup showing the menu. */
    public BasePopupView getPopup() {
        return popup;
    }

    /** Forgets the message and the popup. */
    public void clear() {
        // The type is left as it was; the next start sets it again.
        items.clear();
        message = null;
        popup = null;
    }

    private void add(int... actions) {
        for (int a : actions) items.add(a);
    }
}
