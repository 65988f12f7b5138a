/*
 * Holds one private chat entry as a mutable, serializable bean, set and read field by field
 * through plain accessors. It tracks reading with one readStatus flag, where the group form uses a
 * reader list. It also has no sender fields, since a private room's other party is implied by the
 * room. Unset fields read as null, 0 or false. Only getTimeStamp transforms its value, replacing
 * short timestamps with a fixed string.
 */
package com.daltetec.sestyc.Activities.Messaging.Model.Message;

import java.io.Serializable;

public class PrivateChatMessage implements Serializable {

    String datePreview;
    String imageMessage;
    // is the message being currently selected
    public boolean isSelected;
    /**
     * Package-private here, so code outside this package reaches it only through getMessageType
     * and setMessageType.
     */
    int messageType;
    String postDisplayName;
    String postDisplayPicture;
    String postId;
    String postPicture;
    int postType;
    String postUserId;
    /**
     * One flag for the whole message; it reads false until setReadStatus is called.
     */
    boolean readStatus;
    String repliedMessageImage;
    String repliedMessageOwner;
    /**
     * Reads 0 when no reply type has been set.
     */
    int repliedMessageType;
    String repliedTextMessage;
    String stickerMessage;
    String textMessage;
    /**
     * Stored raw; the short-value fallback is applied only when it is read through getTimeStamp.
     */
    String timeStamp;
    String videoMessage;
    String voiceMessage;
    int voiceMessageDuration;
    int voiceMessagePlayedTime;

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

    public boolean getReadStatus() {
        return readStatus;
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

    public String getStickerMessage() {
        return stickerMessage;
    }

    public String getTextMessage() {
        return textMessage;
    }

    /**
     * A null timeStamp (a date divider's) gives null. A value
     * shorter than eight characters, including an empty string, is replaced by a fixed
     * eight-character fallback, so a non-null result always has at least eight characters.
     */
    public String getTimeStamp() {
        // Checking for null first keeps length() off a null reference.
        if (timeStamp != null && timeStamp.length() < 8) {
            return "20220629";
        }

        // A value of eight or more characters comes back unchanged, so a 14-character value is
        // returned as it is.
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
     * Returns the same public field that setSelected writes.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setDatePreview(String datePreview) {
        this.datePreview = datePreview;
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
