/*
 * Serializable record of one comment on a story: the text plus the commenter's user id, display
 * name and picture. Each is set through a setter and is null until then.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class StoryComments implements Serializable {

    /**
     * Comment text is stored as given, with no trimming or length check here.
     */
    private String comment;
    private String displayName;
    private String displayPicture;
    private String userId;

    public String getComment() {
        return comment;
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

    public void setComment(String comment) {
        this.comment = comment;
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
