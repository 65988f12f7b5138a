/*
 * Holds one chat message: an integer type, the sender's name and id, and the text. The type and
 * sender id come with setters, but this class reads sender id in no method.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import java.io.Serializable;

public class AnonymousMessages implements Serializable {
    /**
     * Package-visible, unlike the other fields, so code in this package can read it without the
     * getter.
     */
    int messageType;
    private String senderName;
    private String textMessage;

    private String senderId;

    public int getMessageType() {
        return messageType;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
