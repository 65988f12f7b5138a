/*
 * A received gift shown in an inbox. It holds the gift image and message, the time and the
 * sender's ID, name, picture and frame, plus read and verified flags. Everything is filled through
 * setters, and no value is parsed or checked here.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SestycGiftInbox implements Serializable {

    /**
     * The timestamp is stored as the string given and is not formatted here.
     */
    private String giftUrl, giftMessage, timeStamp, userId, displayName, displayPicture;
    private String inboxId;
    private String pictureFrame;
    /**
     * Both flags start false, so an entry counts as unread and unverified until setRead or
     * setVerified runs.
     */
    private boolean isRead = false, isVerified = false;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    /**
     * Stores the inbox ID, which no getter here reads back.
     */
    public void setInboxId(String inboxId) {
        this.inboxId = inboxId;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
