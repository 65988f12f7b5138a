/*
 * Serializable holder for one message to forward: an int messageType plus text, image and video
 * strings, each set and read through plain setters and getters. Serializable lets it travel as a
 * single Intent extra or Bundle value.
 */
package com.daltetec.sestyc;

import java.io.Serializable;

public class MessageToForward implements Serializable {
    /**
     * Defaults to 0 until set. The callers decide which of the three strings a given type uses.
     */
    int messageType;
    String textMessage;
    String imageMessage;
    String videoMessage;

    public MessageToForward() {
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setVideoMessage(String videoMessage) {
        this.videoMessage = videoMessage;
    }

    public String getImageMessage() {
        return imageMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getVideoMessage() {
        return videoMessage;
    }
}
