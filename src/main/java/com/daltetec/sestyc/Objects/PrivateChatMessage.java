/*
 * Carries one chat message as a mutable bean: text, image, sticker, video or voice content, fields
 * describing a replied message and a post, read and selected flags, and date preview and timestamp
 * strings. Every field has a public getter and setter that store or return the value unchanged,
 * with no validation, so any combination of content fields can be set at once. Fields are
 * package-private apart from isSelected, so code in this package can also bypass the accessors.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class PrivateChatMessage implements Serializable {

    /**
     * isSelected is public and also has the accessors isSelected() and setSelected(); because it
     * is not transient, the flag is written out with the rest of the object when serialized.
     */
    public boolean isSelected;
    /**
     * messageType is an int code set by callers; nothing here limits its range, and it reads 0
     * until set.
     */
    int messageType;
    /**
     * All String fields start as null, so readers must handle null for any part that was never
     * set.
     */
    String datePreview, imageMessage, postDisplayName, postDisplayPicture, postId, postPicture,
            repliedMessageImage, repliedMessageOwner, repliedTextMessage, stickerMessage,
            textMessage, timeStamp, videoMessage, voiceMessage;
    /**
     * readStatus stays false until setReadStatus is called.
     */
    boolean readStatus;
    /**
     * These ints default to 0 and accept any value; the class keeps no relation between
     * voiceMessagePlayedTime and voiceMessageDuration.
     */
    int postType, repliedMessageType, voiceMessageDuration, voiceMessagePlayedTime;
    String postUserId;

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

    /**
     * The timestamp is kept as text exactly as given; no parsing or ordering happens here.
     */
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

    public boolean isReadStatus() {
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

    public void setDatePreview(String datePreview) {
        this.datePreview = datePreview;
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    /**
     * Writes the public isSelected field, the same one callers may also assign directly.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
