/*
 * Holds one chat row: a user name or full join and leave notice, a message body or sticker id, and
 * a type code, 101 for text and 102 for stickers.
 */
package com.daltetec.sestyc;

import java.io.Serializable;

public class LiveStreamChat implements Serializable {

    private String userName, message;
    private int messageType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
