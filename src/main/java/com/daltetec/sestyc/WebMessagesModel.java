/*
 * A Serializable, setter-only record describing one chat message for the web version: its text,
 * sticker, image or video content, the message it replies to, and an attached post.
 * WebLoginActivity's loadWebMessages returns a list of this type, which is serialized for the
 * upload.
 */
package com.daltetec.sestyc;

import java.io.Serializable;

public class WebMessagesModel implements Serializable {

    /**
     * Gson, which WebLoginActivity uses to turn these lists into JSON, names the keys after these
     * fields, so renaming a field changes the uploaded JSON.
     */
    String timeStamp, chatRoomId, textMessage, repliedTextMessage, stickerMessage, videoMessage, imageMessage, repliedMessageImage, repliedMessageOwner, chatType, postUserId, postId, postPicture, postDisplayName, postDisplayPicture;
    /**
     * The int codes for message and post kinds are stored as given, and nothing here checks their
     * range.
     */
    int messageType, repliedMessageType, postType;
    /**
     * isSelected has no setter, so outside this package it keeps its default of false.
     */
    boolean isSelected, readStatus;

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPostDisplayName(String postDisplayName) {
        this.postDisplayName = postDisplayName;
    }

    public void setPostDisplayPicture(String postDisplayPicture) {
        this.postDisplayPicture = postDisplayPicture;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostPicture(String postPicture) {
        this.postPicture = postPicture;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setPostUserId(String postUserId) {
        this.postUserId = postUserId;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public void setRepliedMessageImage(String repliedMessageImage) {
        this.repliedMessageImage = repliedMessageImage;
    }

    public void setRepliedMessageOwner(String repliedMessageOwner) {
        this.repliedMessageOwner = repliedMessageOwner;
    }

    public void setRepliedMessageType(int repliedMessageType) {
        this.repliedMessageType = repliedMessageType;
    }

    public void setRepliedTextMessage(String repliedTextMessage) {
        this.repliedTextMessage = repliedTextMessage;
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

    public void setVideoMessage(String videoMessage) {
        this.videoMessage = videoMessage;
    }
}
