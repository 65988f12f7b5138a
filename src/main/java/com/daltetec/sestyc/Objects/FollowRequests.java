/*
 * Mutable model of a pending follow request. It holds display name, picture, picture frame, user
 * id and user name, plus a verified flag, each written through a setter. Getters return the stored
 * strings unchanged, or null until they are set.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class FollowRequests implements Serializable {
    private String displayName;
    private String displayPicture;
    private String displayPictureFrame;
    private String userId;
    private String userName;
    /**
     * Starts false and changes only through setVerified.
     */
    private boolean isVerified = false;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayPictureFrame() {
        return displayPictureFrame;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setDisplayPictureFrame(String displayPictureFrame) {
        this.displayPictureFrame = displayPictureFrame;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }
}
