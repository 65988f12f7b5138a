/*
 * Mutable search result for one user. Status, display name, picture, picture frame, id and user
 * name are set through setters and read through getters, alongside a verified flag. Nothing is
 * validated or derived: each getter returns what its setter last stored, or null for a string that
 * was never set.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class ExploreSearch implements Serializable {
    private String displayStatus;
    private String display_name;
    private String display_picture;
    private String pictureFrame;
    private String user_id;
    private String user_name;
    /**
     * Explicitly starts false, so an entry reads as unverified unless setVerified(true) is called.
     */
    private boolean verified = false;

    public String getDisplayStatus() {
        return displayStatus;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getDisplayPicture() {
        return display_picture;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUserName() {
        return user_name;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.display_picture = displayPicture;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public void setUserName(String userName) {
        this.user_name = userName;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }


}
