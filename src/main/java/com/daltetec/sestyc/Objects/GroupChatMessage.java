/*
 * Mutable record of one group chat message that can carry text, image, video, voice, sticker,
 * shared-post or reply data in separate fields. Every field is filled through setters and starts
 * null, zero or false. The integer messageType is stored alongside, and this class never checks
 * that it matches which payload fields are set. readBy holds a caller-supplied list of strings,
 * and isSelected is a plain flag kept on the same object.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupChatMessage implements Serializable {

    /**
     * Each payload kind has its own field, and unused ones simply stay null. The timestamp and
     * datePreview are plain strings, so no parsing, formatting or ordering happens here.
     */
    String senderId, senderName, senderPicture, timeStamp, datePreview, imageMessage
            , videoMessage, voiceMessage, textMessage, stickerMessage, repliedTextMessage
            , repliedMessageOwner, repliedMessageImage, postId, postUserId, postDisplayName
            , postDisplayPicture, postPicture;
    /**
     * Public as well as having a getter and setter, so code can change it by direct assignment
     * without going through setMessageType.
     */
    public int messageType;
    /**
     * Integer codes for the post kind and the replied-message kind, plus the voice duration and
     * played time. Their units and code values are not defined here, and all default to 0.
     */
    int postType, repliedMessageType, voiceMessageDuration, voiceMessagePlayedTime;
    /**
     * Stored by reference in setReadBy and returned as is by getReadBy, so edits to that list by
     * any holder change this message's list. It stays null until set.
     */
    ArrayList<String> readBy;

    /**
     * Defaults to false and can be changed either through setSelected or by direct assignment,
     * since the field is public.
     */
    public boolean isSelected = false;

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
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

    public void setReadBy(ArrayList<String> readBy) {
        this.readBy = readBy;
    }

    public void setRepliedMessageImage(String repliedMessageImage) {
        this.repliedMessageImage = repliedMessageImage;
    }

    public void setRepliedMessageOwner(String repliedMessageOwner) {
        this.repliedMessageOwner = repliedMessageOwner;
    }

    /**
     * Kept apart from messageType, so the quoted message can record a different kind from the
     * reply that quotes it.
     */
    public void setRepliedMessageType(int repliedMessageType) {
        this.repliedMessageType = repliedMessageType;
    }

    public void setRepliedTextMessage(String repliedTextMessage) {
        this.repliedTextMessage = repliedTextMessage;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderPicture(String senderPicture) {
        this.senderPicture = senderPicture;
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

    public void setVoiceMessage(String voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    /**
     * Duration and played time are independent ints; nothing checks that played time stays within
     * the duration or is non-negative.
     */
    public void setVoiceMessageDuration(int voiceMessageDuration) {
        this.voiceMessageDuration = voiceMessageDuration;
    }

    public void setVoiceMessagePlayedTime(int voiceMessagePlayedTime) {
        this.voiceMessagePlayedTime = voiceMessagePlayedTime;
    }

    public String getDatePreview() {
        return datePreview;
    }

    public String getImageMessage() {
        return imageMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getPostDisplayName() {
        return postDisplayName;
    }

    public String getPostDisplayPicture() {
        return postDisplayPicture;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostPicture() {
        return postPicture;
    }

    public int getPostType() {
        return postType;
    }

    public String getPostUserId() {
        return postUserId;
    }

    public ArrayList<String> getReadBy() {
        return readBy;
    }

    public String getRepliedMessageImage() {
        return repliedMessageImage;
    }

    public String getRepliedMessageOwner() {
        return repliedMessageOwner;
    }

    public int getRepliedMessageType() {
        return repliedMessageType;
    }

    public String getRepliedTextMessage() {
        return repliedTextMessage;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPicture() {
        return senderPicture;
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

    public String getVideoMessage() {
        return videoMessage;
    }

    public String getVoiceMessage() {
        return voiceMessage;
    }

    public int getVoiceMessageDuration() {
        return voiceMessageDuration;
    }

    public int getVoiceMessagePlayedTime() {
        return voiceMessagePlayedTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * datePreview is changed only by this setter; no method in this class derives it from
     * timeStamp.
     */
    public void setDatePreview(String datePreview) {
        this.datePreview = datePreview;
    }
}
