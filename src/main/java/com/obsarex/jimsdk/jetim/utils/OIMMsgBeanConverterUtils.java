/*
 * Converts messages both ways between the IM client's MsgBean and the SDK's MessageModel. Reading
 * copies the shared header fields, picks the content class from the message type through
 * contentClass, and deserializes the JSON with one shared Gson. It then restores the fields kept
 * outside the JSON and, for group chats, adds the sender's group member data. Writing copies the
 * same header fields back, serializes the content, moves the out-of-JSON fields to their bean
 * columns, restores unknown keys of system notices, and marks hidden messages with needShow false.
 * Both directions must stay symmetric: a field taken out in one has to be put back in the other.
 */
package com.obsarex.jimsdk.jetim.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgMergeForwardContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgRecallContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.obsarex.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * MsgBean (the IM client's message, content as JSON) to MessageModel (content as a typed object)
 * and back. The content class follows the message type; the JSON field names are the class's
 * fields (a system notice also keeps the fields its class has not). A received text's translation and a voice's played mark are kept outside the JSON, in
 * the bean's translateContent and playStatus.
 */
public final class OIMMsgBeanConverterUtils {
    /**
     * Gson instances are thread-safe, so this single one serves every conversion on any thread.
     */
    private static final Gson GSON = new Gson();

    private OIMMsgBeanConverterUtils() {
    }

    /**
     * Types without a case, type 100 included, fall to MsgSystemContent, which keeps their whole
     * JSON. A new content class needs its own case here, or its messages are read as system
     * notices.
     */
    static Class<? extends MsgBaseContent> contentClass(int messageType) {
        switch (messageType) {
            case MessageModel.TYPE_TEXT:
            case MessageModel.TYPE_TEXT_AT:
                return MsgTextContent.class;
            case MessageModel.TYPE_IMAGE:
                return MsgImageContent.class;
            case MessageModel.TYPE_VIDEO:
                return MsgVideoContent.class;
            case MessageModel.TYPE_VOICE:
                return MsgVoiceContent.class;
            case MessageModel.TYPE_FILE:
                return MsgFileContent.class;
            case MessageModel.TYPE_MERGE_FORWARD:
                return MsgMergeForwardContent.class;
            case MessageModel.TYPE_CARD:
                return MsgCardContent.class;
            case MessageModel.TYPE_RECALL:
                return MsgRecallContent.class;
            case MessageModel.TYPE_STICKER:
                return MsgStickersContent.class;
            case MessageModel.TYPE_GROUP_NOTICE:
                return MsgGroupNoticeContent.class;
            case MessageModel.TYPE_CALL:
                return MsgBizCallContent.class;
            case MessageModel.TYPE_GAME_STICKER:
                return MsgGameStickersContent.class;
            default:
                return MsgSystemContent.class;
        }
    }

    /** The message as the screens show it; null for null. */
    public static MessageModel toMessageModel(MsgBean bean) {
        if (bean == null) return null;
        MessageModel m = new MessageModel();
        m.setChatId(bean.getChatId());
        m.setFromUid(bean.getChatId());
        m.setChatType(bean.getChatType());
        m.setClientSeq(bean.getClientSeq());
        m.setsMsgId(bean.getsMsgId());
        m.setSenderId(bean.getSenderId());
        m.setSenderNickName(bean.getSenderNickName());
        m.setSenderAvatar(bean.getSenderAvatar());
        m.setMeSend(bean.isMeSend());
        m.setMessageType(bean.getMessageType());
        m.setDisplayType(bean.getDisplayType());
        m.setMsgTime(bean.getMsgTime());
        m.setMsgStatus(bean.getMsgStatus());
        m.setRead(bean.isRead());
        m.setSendReadCount(bean.getSendReadCount());
        m.setSendTotalCount(bean.getSendTotalCount());
        m.setQuoteID(bean.getQuoteId());
        m.setTranslateStatus(bean.getTranslateStatus());
        m.setUploadFileStatus(bean.getUploadFileStatus());
        JsonObject json = bean.contentJson();
        MsgBaseContent content;
        // When the parsed object is empty and the raw content is non-null text not starting with
        // "{", the raw string itself becomes the content. For example, "hello" gives content
        // "hello" and text "hello", so the summary is "hello". Anything else, "{}" included, goes
        // through Gson into the type's class.
        if (json.size() == 0 && bean.getContent() != null && !bean.getContent().trim().startsWith("{")) {
            content = new MsgSystemContent(bean.getContent(), bean.getContent());
        } else {
            // Gson matches JSON keys to the class's field names. Keys without a field are dropped,
            // except that system notices keep them through setSource below.
            content = GSON.fromJson(json, contentClass(bean.getMessageType()));
        }
        // These values live in bean columns rather than in the JSON, and are copied in here to
        // mirror what toMsgBean moves out.
        if (content instanceof MsgTextContent) {
            ((MsgTextContent) content).setReceiveTranslate(bean.getTranslateContent());
        } else if (content instanceof MsgVoiceContent) {
            ((MsgVoiceContent) content).setListened(bean.getPlayStatus() == 1);
        } else if (content instanceof MsgRecallContent) {
            m.setBackMsgType(((MsgRecallContent) content).getBackMsgType());
        } else if (content instanceof MsgSystemContent) {
            ((MsgSystemContent) content).setSource(json);
        }
        // toMsgBean writes this key only as false, so a missing key leaves the model's own default
        // in place.
        if (json.has("needShow")) {
            m.setNeedShow(json.get("needShow").getAsBoolean());
        }
        m.setMessageTypeBaseModel(content);
        // Group messages get the sender's role, display name and scores from the member manager.
        // Nothing is looked up when db() returns null, and when the member is not found those
        // model fields stay unset.
        if (bean.isGroup() && OIM.getInstance().db() != null) {
            GroupMember member = OIM.getInstance().getGroupMemberManager().getGroupMember(bean.getChatId(), bean.getSenderId());
            if (member != null) {
                m.setGroupMemberRole(member.getRole());
                m.setSenderRealShowName(member.getRealShowName());
                m.setActivityScore(member.getActivityScore());
                m.setDailyScore(member.getDailyScore());
            }
        }
        return m;
    }

    /**
     * A null list gives an empty list, and a null element becomes a null entry. Each group message
     * costs one member lookup.
     */
    public static List<MessageModel> toMessageModels(List<MsgBean> beans) {
        List<MessageModel> list = new ArrayList<>();
        if (beans != null) {
            for (MsgBean bean : beans) {
                list.add(toMessageModel(bean));
            }
        }
        return list;
    }

    /** The message as the IM client stores and sends it; null for null. */
    public static MsgBean toMsgBean(MessageModel m) {
        if (m == null) return null;
        MsgBean b = new MsgBean();
        b.setChatId(m.getChatId());
        b.setChatType(m.getChatType());
        b.setClientSeq(m.getClientSeq());
        b.setsMsgId(m.getsMsgId());
        b.setSenderId(m.getSenderId());
        b.setSenderNickName(m.getSenderNickName());
        b.setSenderAvatar(m.getSenderAvatar());
        b.setMeSend(m.isMeSend());
        b.setMessageType(m.getMessageType());
        b.setDisplayType(m.getDisplayType());
        b.setMsgTime(m.getMsgTime());
        b.setMsgStatus(m.getMsgStatus());
        b.setRead(m.isRead());
        b.setSendReadCount(m.getSendReadCount());
        b.setSendTotalCount(m.getSendTotalCount());
        b.setQuoteId(m.getQuoteID());
        b.setTranslateStatus(m.getTranslateStatus());
        b.setUploadFileStatus(m.getUploadFileStatus());
        // A null content leaves the bean's content unset.
        MsgBaseContent content = m.getMessageTypeBaseModel();
        if (content != null) {
            JsonElement tree = GSON.toJsonTree(content);
            // A tree that is not an object is replaced by an empty object, so the removes and adds
            // below always work on an object.
            JsonObject json = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
            if (content instanceof MsgTextContent) {
                b.setTranslateContent(((MsgTextContent) content).getReceiveTranslate());
                // receiveTranslate lives only in translateContent, so it is taken out of the
                // stored content.
                json.remove("receiveTranslate");
            } else if (content instanceof MsgVoiceContent) {
                b.setPlayStatus(((MsgVoiceContent) content).isListened() ? 1 : 0);
                // listened becomes playStatus 1 or 0. The transient playing flag never reaches the
                // JSON.
                json.remove("listened");
            } else if (content instanceof MsgSystemContent && ((MsgSystemContent) content).getSource() != null) {
                JsonObject source = ((MsgSystemContent) content).getSource();
                // Keys already written from the class fields win over source. For example, a
                // source holding content, text and userList adds only userList.
                for (String key : source.keySet()) if (!json.has(key)) json.add(key, source.get(key));
            }
            // Only a hidden message carries the key; a shown one omits it, matching the read side.
            if (!m.isNeedShow()) {
                json.addProperty("needShow", false);
            }
            b.setContent(json.toString());
        }
        return b;
    }

    /** Each model as a MsgBean. */
    public static List<MsgBean> toMsgBeans(List<MessageModel> models) {
        // Same null handling as toMessageModels.
        List<MsgBean> list = new ArrayList<>();
        if (models != null) {
            for (MessageModel m : models) {
                list.add(toMsgBean(m));
            }
        }
        return list;
    }
}
