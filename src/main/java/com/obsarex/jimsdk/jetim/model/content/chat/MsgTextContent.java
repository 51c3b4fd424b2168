/*
 * Holds a text message's body, the mentioned users, both translations and any offered answers; the
 * summary is the body itself. The converter keeps receiveTranslate out of the message JSON and
 * stores it in the bean's translateContent. sendTranslate and options travel inside the JSON.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

import java.io.Serializable;
import java.util.List;

/** Text message (type 0; type 10 when it mentions someone). */
public class MsgTextContent extends MsgBaseContent {
    private String content;
    private List<At> atUsers;
    /** The translation the sender sent with the text. */
    private String sendTranslate;
    /** This user's translation of a received text. */
    private String receiveTranslate;
    /** Answers offered to the reader (a manager picks one). */
    private List<String> options;

    public MsgTextContent() {
    }

    /**
     * Translations and options stay null until they are set or read from JSON.
     */
    public MsgTextContent(String content, List<At> atUsers) {
        this.content = content;
        this.atUsers = atUsers;
    }

    @Override
    public String getSummary() {
        // Null when the message JSON had no content key.
        return content;
    }

    public String getContent() {
        return content;
    }

    public List<At> getAtUsers() {
        return atUsers;
    }

    /** The sender's translation. */
    public String getSendTranslate() {
        return sendTranslate;
    }

    public void setSendTranslate(String sendTranslate) {
        this.sendTranslate = sendTranslate;
    }

    /** The received translation. */
    public String getReceiveTranslate() {
        return receiveTranslate;
    }

    public void setReceiveTranslate(String receiveTranslate) {
        this.receiveTranslate = receiveTranslate;
    }

    /** The answers offered, or null. */
    public List<String> getOptions() {
        return options;
    }

    /** A mentioned user. */
    public static class At implements Serializable {
        /**
         * Both fields are set once in the constructor and never change.
         */
        private final String uid;
        private final String name;

        public At(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }
    }
}
