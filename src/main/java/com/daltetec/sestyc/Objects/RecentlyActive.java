/*
 * Mutable bean for one user: display name, picture, picture frame, user id, fcm_id and a verified
 * flag, reached through camelCase accessors over snake_case fields.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class RecentlyActive implements Serializable {

    /**
     * Default Java serialization records these under their declared names, so renaming a field
     * changes the stored form even though the accessors keep their names.
     */
    private String display_name, display_picture, fcm_id,  pictureFrame, user_id;
    private boolean verified;

    /**
     * Sets verified to false explicitly; the String fields stay null until their setters run.
     */
    public RecentlyActive() {
        verified = false;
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

    public boolean isVerified() {
        return verified;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setDisplayPicture(String display_picture) {
        this.display_picture = display_picture;
    }

    public void setFcmId(String fcm_id) {
        this.fcm_id = fcm_id;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
