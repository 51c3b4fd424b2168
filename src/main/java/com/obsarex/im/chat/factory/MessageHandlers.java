/*
 * The per-type renderers behind MessageHandler: forType maps a message type to a method reference,
 * and each method reads the shared row settings and fills the holder's views for its content.
 * Typed handlers check the content class first and fall back to unknown on a mismatch. Media rows
 * share path, ratio and progress, stickers share stickerImage, and recall and notice share one
 * text writer.
 */
package com.obsarex.im.chat.factory;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageTypeExtUtils;
import com.obsarex.im.chat.utils.TimeFormatUtil;
import com.obsarex.im.chat.viewholder.MessageRowHolder;
import com.obsarex.jimsdk.imageloader.ImageLoader;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgMergeForwardContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/** The handlers of the message types. */
final class MessageHandlers {
    /** Display type of the system notice (type 100) that the peer of a one-to-one chat is not a friend. */
    static final int DISPLAY_NOT_FRIEND = 2001;
    private MessageHandlers() {
    }

    /**
     * Types 0 and 10 both render as text, and 500 is the quote row type; any other type is a
     * notice if MessageTypeExtUtils.isNotice says so, else it gets the unsupported text.
     */
    static MessageHandler forType(int type) {
        switch (type) {
            case 0: case 10: return MessageHandlers::text;
            case 1: return MessageHandlers::image;
            case 2: return MessageHandlers::video;
            case 4: return MessageHandlers::voice;
            case 5: return MessageHandlers::file;
            case 6: return MessageHandlers::card;
            case 8: return MessageHandlers::recall;
            case 12: return MessageHandlers::sticker;
            case 16: return MessageHandlers::groupNotice;
            case 18: return MessageHandlers::mergeForward;
            case 20: return MessageHandlers::call;
            case 21: return MessageHandlers::gameSticker;
            case 500: return MessageHandlers::quote;
            default: return MessageTypeExtUtils.isNotice(type) ? MessageHandlers::notice : MessageHandlers::unknown;
        }
    }

    /**
     * Resource string formatted with the given arguments.
     */
    static String str(int resId, Object... args) {
        return StringUtils.getString(resId, args);
    }

    /** Text with emoji, links and the searched words marked, then its translation. */
    static void text(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        // false asks for the original content; translation passes true for the translated one.
        CharSequence text = MessageExtUtils.buildMessageContent(m, b.urlClickListener, false);
        // Words apply one after another, each copy keeping the spans already added. Matching
        // ignores case: for "Hello hello" and "HELLO", lowercasing finds 0 and 6 and marks both;
        // each search restarts after a match's end, so in "aaa" the word "aa" is marked once.
        for (String word : new String[]{b.highlightText, b.searchText, b.filterText}) {
            if (TextUtils.isEmpty(word)) continue;
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            String lower = sb.toString().toLowerCase(Locale.ROOT), w = word.toLowerCase(Locale.ROOT);
            for (int at = lower.indexOf(w); at >= 0; at = lower.indexOf(w, at + w.length())) {
                sb.setSpan(new BackgroundColorSpan(0xFFFFE082), at, at + w.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text = sb;
        }
        h.show(h.textView, text);
        translation(b, h, m);
    }

    /** The translation under a text: translating, shown, or failed (tap to retry); else the one a sender sent with it. */
    static void translation(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        int status = m.isMeSend() ? m.getTranslateStatus() : m.getRealShowTranslateStatus();
        // Nothing goes under the text when translation is off or in sender mode.
        if (b.translateDisabled || b.senderMode) return;
        // Status 1 shows the translating text, 2 the translated content, 4 the failure text; any
        // other status falls through to the sender's own translation of a received text.
        if (status == 1) h.show(h.translateView, str(R.string.chat_translating_chatui));
        else if (status == 2) h.show(h.translateView, MessageExtUtils.buildMessageContent(m, b.urlClickListener, true));
        else if (status == 4) h.show(h.translateView, str(R.string.chat_translate_failed_chatui));
        else if (!m.isMeSend() && m.getMessageTypeBaseModel() instanceof MsgTextContent
                && !TextUtils.isEmpty(((MsgTextContent) m.getMessageTypeBaseModel()).getSendTranslate())) {
            h.show(h.translateView, ((MsgTextContent) m.getMessageTypeBaseModel()).getSendTranslate()); // the sender's translation
        }
    }

    /**
     * Prefers the local file only while it exists. Example: an image whose local file was deleted
     * uses its thumbnail url, and with an empty fallback the content url.
     */
    static String path(MsgBaseContent c, String fallback) {
        if (!TextUtils.isEmpty(c.getLocalPath()) && new File(c.getLocalPath()).isFile()) return c.getLocalPath();
        return !TextUtils.isEmpty(fallback) ? fallback : c.getUrl();
    }

    /**
     * Height over width: width 400 and height 300 give 0.75; a missing size gives 1, a square.
     */
    static float ratio(MsgImageContent c) {
        return c.getWidth() > 0 && c.getHeight() > 0 ? c.getHeight() / (float) c.getWidth() : 1f;
    }

    static void image(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgImageContent)) { unknown(b, h, m); return; }
        MsgImageContent c = (MsgImageContent) m.getMessageTypeBaseModel();
        // The !outgoing flag tells the holder the row sits on the received side.
        h.bindImageMessage(path(c, c.getThumbUrl()), h.imageView, null, h.maxWidth, h.minWidth, !b.outgoing(), ratio(c));
        progress(h, m);
    }

    static void video(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgVideoContent)) { unknown(b, h, m); return; }
        MsgVideoContent c = (MsgVideoContent) m.getMessageTypeBaseModel();
        // A local cover file wins while it exists, else the thumbnail url.
        String cover = !TextUtils.isEmpty(c.getCoverPath()) && new File(c.getCoverPath()).isFile() ? c.getCoverPath() : c.getThumbUrl();
        h.bindVideoMessage(cover, h.imageView, h.mediaLabel, h.maxWidth, h.minWidth, !b.outgoing(), ratio(c));
        // Divided by 1000 into seconds: 125000 gives "▶ 02:05"; minutes are not wrapped, so 3600
        // seconds show 60:00. Locale.US keeps the digits ASCII.
        long s = c.getDuration() / 1000;
        h.mediaLabel.setText(String.format(Locale.US, "▶ %02d:%02d", s / 60, s % 60));
        progress(h, m);
    }

    /** Upload progress of a file being sent. */
    static void progress(MessageRowHolder h, MessageModel m) {
        // Shown only for my messages in status 1 or 4 with progress strictly between 0 and 100; at
        // 0 or 100 nothing is shown.
        if (m.isMeSend() && (m.getMsgStatus() == 1 || m.getMsgStatus() == 4) && m.getProgress() > 0 && m.getProgress() < 100) {
            h.setSubTip(true, m.getProgress() + "%");
        }
    }

    /** Play mark and length; a red dot until a received voice is listened to. */
    static void voice(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgVoiceContent)) { unknown(b, h, m); return; }
        MsgVoiceContent c = (MsgVoiceContent) m.getMessageTypeBaseModel();
        // The square replaces the triangle while the voice plays, and a zero length shows as 1".
        h.show(h.infoView, (c.isPlaying() ? "■ " : "▶ ") + Math.max(1, c.getDuration()) + "\"");
        if (!m.isMeSend() && !c.isListened()) h.show(h.subInfoView, "●");
        // The red color is set whenever the view exists, dot or not.
        if (h.subInfoView != null) h.subInfoView.setTextColor(0xFFE53935);
    }

    static void file(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        // Name and size come from getFileNameAndSize, called once for each.
        String name = MessageExtUtils.getFileNameAndSize(m).first;
        h.bindFileMessage(name, h.fileIcon, h.infoView, h.maxWidth, h.minWidth, !b.outgoing());
        long size = MessageExtUtils.getFileNameAndSize(m).second;
        // The byte count is scaled to a fitting unit with two decimals.
        h.show(h.subInfoView, ConvertUtils.byte2FitMemorySize(size, 2));
        if (h.subInfoView != null) h.subInfoView.setTextColor(0xFF888888);
        progress(h, m);
    }

    static void card(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgCardContent)) { unknown(b, h, m); return; }
        MsgCardContent c = (MsgCardContent) m.getMessageTypeBaseModel();
        h.show(h.infoView, c.getNickname());
        h.fileIcon.setVisibility(View.VISIBLE);
        // The avatar goes into fileIcon, with the default avatar while loading and on error.
        ImageLoader.getInstance().load(c.getAvatar()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(h.fileIcon);
        h.show(h.subInfoView, str(R.string.chat_card_label_chatui));
    }

    static void mergeForward(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgMergeForwardContent)) { unknown(b, h, m); return; }
        MsgMergeForwardContent c = (MsgMergeForwardContent) m.getMessageTypeBaseModel();
        h.show(h.infoView, c.getTitle());
        // The lines from getLines(4) are joined with newlines under the title.
        h.show(h.textView, TextUtils.join("\n", c.getLines(4)));
        h.show(h.subInfoView, str(R.string.chat_merge_label_chatui));
    }

    static void groupNotice(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgGroupNoticeContent)) { unknown(b, h, m); return; }
        MsgGroupNoticeContent c = (MsgGroupNoticeContent) m.getMessageTypeBaseModel();
        // The group notice label stands in for an empty title.
        h.show(h.infoView, "📢 " + (TextUtils.isEmpty(c.getTitle()) ? str(R.string.chat_group_notice_label_chatui) : c.getTitle()));
        h.show(h.textView, c.getContent());
    }

    /** A call record: its summary. */
    static void call(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        MsgBaseContent c = m.getMessageTypeBaseModel();
        // Null content leaves only the phone symbol.
        h.show(h.infoView, "☎ " + (c == null ? "" : c.getSummary()));
    }

    /** A sticker: its picture without a bubble. */
    static void sticker(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgStickersContent)) { unknown(b, h, m); return; }
        MsgStickersContent c = (MsgStickersContent) m.getMessageTypeBaseModel();
        // The url is both the fallback and the last resort here, so a missing local file always
        // means the url.
        stickerImage(h, path(c, c.getUrl()));
    }

    static void stickerImage(MessageRowHolder h, String source) {
        h.bubble.setBackground(null);
        ViewGroup.LayoutParams lp = h.imageView.getLayoutParams();
        // The cast binds before the arithmetic: minWidth 101.7 gives 101 * 3 / 2 = 151 for both
        // sides.
        lp.width = lp.height = (int) h.minWidth * 3 / 2;
        h.imageView.setLayoutParams(lp);
        h.imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().load(source).placeholder(R.drawable.ic_sticker_chatui).error(R.drawable.ic_sticker_chatui).into(h.imageView);
    }

    /**
     * A dice or rock-paper-scissors throw. My throw not yet played ("-1") rolls once: the row marks
     * it animating and tells the game listener, which stores the result ("1") when the roll ends.
     */
    static void gameSticker(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        if (!(m.getMessageTypeBaseModel() instanceof MsgGameStickersContent)) { unknown(b, h, m); return; }
        MsgGameStickersContent c = (MsgGameStickersContent) m.getMessageTypeBaseModel();
        // Called with no source; the throw's outcome is written as text below the image.
        stickerImage(h, null);
        String seq = m.getClientSeq();
        boolean unplayed = "-1".equals(c.getStatus());
        // The roll starts only for my unplayed throw outside preview, with a client sequence not
        // already in the animating set; later binds of the same row find the id and skip it.
        if (unplayed && m.isMeSend() && !b.previewMode && seq != null
                && (b.animatingStickerIds == null || !b.animatingStickerIds.contains(seq))) {
            // Without a shared set a fresh one is made and only handed to the listener, since it
            // is not stored on b.
            HashSet<String> ids = b.animatingStickerIds == null ? new HashSet<>() : b.animatingStickerIds;
            ids.add(seq);
            if (b.stickerAnimationListener != null) b.stickerAnimationListener.onAnimatingStickersChanged(ids);
            if (b.gameMsgListener != null) b.gameMsgListener.onGameMessage(c.getSummary(), m);
        }
        // My unplayed throw shows the rolling text whatever its game type.
        if (unplayed && m.isMeSend()) {
            h.show(h.infoView, str(R.string.chat_game_rolling_chatui));
        } else if (c.getGameType() == 2) {
            // Result 1 is rock, 2 paper, anything else scissors, including an unreadable result
            // that parse turns into 0.
            int r = parse(c.getResult());
            h.show(h.infoView, r == 1 ? str(R.string.chat_rps_rock_chatui) : r == 2 ? str(R.string.chat_rps_paper_chatui) : str(R.string.chat_rps_scissors_chatui));
        } else {
            // Other game types show the raw result after the dice symbol.
            h.show(h.infoView, "🎲 " + c.getResult());
        }
    }

    /**
     * Returns 0 for null or non-numeric text, since Integer.parseInt throws NumberFormatException
     * for both.
     */
    static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A text quoting another message: the quoted sender and summary above the text. */
    static void quote(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        // The quoted message comes from the message manager with the conversation id and quote id;
        // without a conversationId, or when no model results, the missing-quote text shows.
        MessageModel q = TextUtils.isEmpty(b.conversationId) ? null : OIMMsgBeanConverterUtils.toMessageModel(
                OIM.getInstance().getMessageManager().N(b.conversationId, m.getQuoteID()));
        String quoted = q == null ? str(R.string.chat_quote_missing_chatui)
                : (TextUtils.isEmpty(q.getSenderRealShowName()) ? q.getSenderNickName() : q.getSenderRealShowName())
                + ": " + MessageExtUtils.getPlainText(q, true);
        h.show(h.quoteView, quoted);
        // The message's own text and translation then fill the rest of the row.
        text(b, h, m);
    }

    static void recall(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        String name = TextUtils.isEmpty(m.getSenderRealShowName()) ? m.getSenderNickName() : m.getSenderRealShowName();
        // A null name formats as an empty string rather than "null".
        String text = m.isMeSend() ? str(R.string.chat_recall_self_chatui) : str(R.string.chat_recall_other_chatui, name == null ? "" : name);
        notice(h, text);
    }

    /** A system or time notice in the middle of the list. */
    static void notice(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        MsgBaseContent c = m.getMessageTypeBaseModel();
        // Text order: the system text if non-empty, else the content summary, else the formatted
        // message time.
        String text = c instanceof MsgSystemContent && !TextUtils.isEmpty(((MsgSystemContent) c).getText())
                ? ((MsgSystemContent) c).getText() : c != null ? c.getSummary() : TimeFormatUtil.formatTime(m.getMsgTime());
        // Any other notice gets a null listener, clearing one a reused row may still hold.
        notice(h, text);
        // The "not friends" notice of a one-to-one chat is its apply button: a tap offers to send a friend request.
        if (h.noticeView != null) h.noticeView.setOnClickListener(m.getDisplayType() == DISPLAY_NOT_FRIEND
                && b.sendFriendApplyCallback != null ? v -> b.sendFriendApplyCallback.onApply() : null);
    }

    static void notice(MessageRowHolder h, String text) {
        // Rows without a notice view put the text in the text view.
        if (h.noticeView != null) h.noticeView.setText(text);
        else h.show(h.textView, text);
    }

    /** A type this version cannot show. */
    static void unknown(MessageHandlerUtils b, MessageRowHolder h, MessageModel m) {
        // Shown for unmatched types and for content of the wrong class.
        h.show(h.textView, str(R.string.chat_msg_unsupported_chatui));
    }
}
