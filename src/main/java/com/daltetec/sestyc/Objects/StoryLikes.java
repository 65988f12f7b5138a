/*
 * Serializable record of one user who liked a story: user id, display name, username and picture.
 * All are filled by setters and null until set; unlike StoryView, it also carries a username.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class StoryLikes implements Serializable {

    private String displayName;
    private String displayPicture;
    private String displayUsername;
    private String userId;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayUsername() {
        return displayUsername;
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

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
