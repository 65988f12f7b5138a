/*
 * Serializable record of one viewer of a story: user id, display name and picture. The fields are
 * package-visible, so code in this package can set them without using the setters.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class StoryView implements Serializable {

    String userId;
    String displayName;
    String displayPicture;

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
