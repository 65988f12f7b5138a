/*
 * A friend chosen by the user, holding identity, display details, push ID and a verified flag.
 * Everything is set through setters, and the string fields stay null until then.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SelectedFriend implements Serializable {

    String displayName;
    String userId;
    String username;
    String displayPicture, displayStatus;
    String fcmId;
    /**
     * Defaults to false, so an unverified badge is assumed unless setVerified(true) is called.
     */
    private boolean verified = false;


    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayStatus() {
        return displayStatus;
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

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    /**
     * Stored but not returned by any getter here.
     */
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
