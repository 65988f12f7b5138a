/*
 * Read-only view of a story in the inbox: user identity, verified flag, story id and picture, and
 * an integer content type. There are no setters or constructor arguments, so each getter returns
 * null, false or 0 unless deserialization fills the fields.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class InboxStory implements Serializable {
    private String userId;
    private String displayName;
    private String displayPicture;
    private String pictureFrame;
    private boolean isVerified;
    private String storyId;
    private String storyPicture;
    /**
     * An int here, unlike the string content type in InboxMoment and InboxProfile.
     */
    private int contentType;

    public int getContentType() {
        return contentType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getStoryPicture() {
        return storyPicture;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVerified() {
        return isVerified;
    }
}
