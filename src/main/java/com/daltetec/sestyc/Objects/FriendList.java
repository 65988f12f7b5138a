/*
 * Mutable friend entry holding display and identity fields, a verified flag and a selected flag
 * that can be toggled per entry. All values come from setters. The constructor only seeds
 * pictureFrame, so it reads as an empty string rather than null before setPictureFrame runs.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class FriendList implements Serializable {
    private String pictureFrame;
    private String displayStatus;
    private String displayPicture;
    private String fcmId;
    private String name;
    private String userId;
    private String username;
    private boolean verified = false;
    /**
     * Selection state lives on each entry and is changed through setSelected on that object; it
     * starts false.
     */
    private boolean selected = false;

    /**
     * Only pictureFrame gets a non-null default; every other string stays null until its setter is
     * called, so getName() returns null on a fresh object.
     */
    public FriendList() {
        pictureFrame = "";
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }

    public String getName() {
        return name;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getFcmId() {
        return fcmId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
