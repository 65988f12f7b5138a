/*
 * Holds one user from a moment's likes list: id, display name, picture and verified flag. All are
 * filled through setters after the no-argument constructor.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class MomentLikes implements Serializable {
    private String userId;
    private String displayName;
    private String displayPicture;
    /**
     * Stays false unless setUserVerified is called.
     */
    private boolean userVerified = false;

    public MomentLikes() {

    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }
}
