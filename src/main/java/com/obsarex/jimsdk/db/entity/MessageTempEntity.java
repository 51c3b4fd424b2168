/*
 * An immutable pair of chat id and client sequence. The message_temp table keeps each pair once.
 */
package com.obsarex.jimsdk.db.entity;

/** Mark of a message sent from this device, by chat and clientSeq. */
public class MessageTempEntity {
    private final String chatId;
    private final String clientSeq;

    public MessageTempEntity(String chatId, String clientSeq) {
        this.chatId = chatId;
        this.clientSeq = clientSeq;
    }

    public String getChatId() {
        return chatId;
    }

    public String getClientSeq() {
        return clientSeq;
    }
}
