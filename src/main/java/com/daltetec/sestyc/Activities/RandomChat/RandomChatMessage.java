/*
 * Serializable holder for one random-chat message: sender id, time stamp, an int type, and
 * separate text, image, video and sticker content fields, each set and read through plain
 * accessors. Nothing in the class ties messageType to which content field is filled.
 */
package com.daltetec.sestyc.Activities.RandomChat;

import java.io.Serializable;

public class RandomChatMessage implements Serializable {

    private String textMessage;

    private String imageMessage;

    private String videoMessage;

    private String stickerMessage;

    /**
     * Kept as a string; it is not parsed or checked here.
     */
    private String timeStamp;

    /**
     * A plain int with no constants defined in this class; it is 0 until setMessageType is called.
     */
    private int messageType;

    private String senderId;

    public String getImageMessage() {
        return imageMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getVideoMessage() {
        return videoMessage;
    }

    public String getStickerMessage() {
        return stickerMessage;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setVideoMessage(String videoMessage) {
        this.videoMessage = videoMessage;
    }

    public void setStickerMessage(String stickerMessage) {
        this.stickerMessage = stickerMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
