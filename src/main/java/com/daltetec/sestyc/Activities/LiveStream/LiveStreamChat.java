/*
 * Plain serializable holder for one chat line (the sender name, the text and an integer type),
 * which the broadcast activity fills through its setters and keeps in the list its chat adapter
 * shows.
 */
package com.daltetec.sestyc.Activities.LiveStream;

import java.io.Serializable;

public class LiveStreamChat implements Serializable {
    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getUserName() {
        return userName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String userName;
    private String message;
    private int messageType;
}
