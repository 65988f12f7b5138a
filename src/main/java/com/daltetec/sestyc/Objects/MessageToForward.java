/*
 * Carries the text, image and video parts of a message plus a type code, as a Serializable value
 * with plain getters and setters.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class MessageToForward implements Serializable {
    /**
     * Package-private, so classes in this package can read and write these without the setters.
     */
    String textMessage;
    String imageMessage;
    String videoMessage;
    int messageType;

    /**
     * Leaves all three strings null and messageType 0, for filling through the setters.
     */
    public MessageToForward() {
    }

    public MessageToForward(String textMessage,String  imageMessage, String videoMessage, int messageType) {
        this.textMessage = textMessage;
        this.imageMessage = imageMessage;
        this.videoMessage = videoMessage;
        this.messageType = messageType;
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
}
