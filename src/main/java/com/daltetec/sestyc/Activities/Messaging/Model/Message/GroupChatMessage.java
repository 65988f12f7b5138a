/*
 * Holds one group chat entry as a mutable, serializable bean. There is no constructor, so every
 * field starts as null, 0 or false until a caller fills it through its setter. Each setter only
 * stores its argument, and each getter only returns it, except getTimeStamp, which swaps short
 * timestamps for a fixed value. Sender identity, post data, reply data and media fields all live
 * side by side, and callers read only the ones that fit the entry. Serializable lets instances be
 * written with standard Java serialization.
 */
package com.daltetec.sestyc.Activities.Messaging.Model.Message;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupChatMessage implements Serializable {

    String datePreview;
    String imageMessage;
    /**
     * Public and also exposed through setSelected and isSelected, so both paths change the same
     * flag; the explicit false matches the Java default.
     */
    public boolean isSelected = false;
    /**
     * Public, unlike most fields, so code outside the package can read or write the type without
     * the accessors.
     */
    public int messageType;
    String postDisplayName;
    String postDisplayPicture;
    String postId;
    String postPicture;
    int postType;
    String postUserId;
    /**
     * Holds whatever list was last passed to setReadBy, and stays null until then.
     */
    ArrayList<String> readBy;
    String repliedMessageImage;
    String repliedMessageOwner;
    /**
     * Plain int, so an entry that never had its reply type set reads as 0.
     */
    int repliedMessageType;
    String repliedTextMessage;
    String senderId;
    String senderName;
    String senderPicture;
    String stickerMessage;
    String textMessage;
    /**
     * Kept exactly as set; only the getter applies the short-value fallback, so a value set and
     * then read back can differ.
     */
    String timeStamp;
    String videoMessage;
    String voiceMessage;
    /**
     * Both voice counters are ints that read 0 until set.
     */
    int voiceMessageDuration;
    int voiceMessagePlayedTime;

    public void setDatePreview(String datePreview) {
        this.datePreview = datePreview;
    }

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

    /**
     * Stores the caller's list reference itself, so later edits to that list show through
     * getReadBy.
     */
    public void setReadBy(ArrayList<String> readBy) {
        this.readBy = readBy;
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

    /**
     * Returns the stored list reference, or null if setReadBy was never called.
     */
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

    /**
     * A null timeStamp (a date divider's) gives null. A value
     * shorter than eight characters, including an empty string, is replaced by a fixed
     * eight-character fallback, so a non-null result always has at least eight characters. For example,
     * "2023" yields the fallback, while a 14-character value is returned unchanged.
     */
    public String getTimeStamp() {
        // The null check comes first, so length() is never called on a null value.
        if (timeStamp != null && timeStamp.length() < 8) {
            return "20220629";
        }

        // Any value of eight or more characters passes through unchanged, including exactly eight,
        // such as "12345678".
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

    /**
     * Reads the same field that the public isSelected exposes directly.
     */
    public boolean isSelected() {
        return isSelected;
    }
}
