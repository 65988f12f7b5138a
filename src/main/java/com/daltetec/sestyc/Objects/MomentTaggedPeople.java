/*
 * Holds one person tagged in a moment, filled through setters. Moment keeps a list of these.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class MomentTaggedPeople implements Serializable {
    /**
     * Package-private, so classes in this package can read and write these without the setters.
     */
    String userId;
    String displayName;
    String displayPicture;

    public MomentTaggedPeople() {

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
