/*
 * Holds a tagged person's user id, display name and display picture as strings, with plain getters
 * and setters; it is Serializable so instances can go through Java serialization.
 */
package com.daltetec.sestyc.moments;

import java.io.Serializable;

public class MomentTaggedPeople implements Serializable {

    /**
     * Each field stays null until its setter runs and is package-private, so code in this package
     * can reach it directly.
     */
    String userId, displayName, displayPicture;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getUserId() {
        return userId;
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
}
