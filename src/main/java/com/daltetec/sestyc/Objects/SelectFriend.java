/*
 * One friend row in a selection list. It is filled through setters with the user's ID, name,
 * picture, status and push token, and the selected state is toggled as the user picks friends.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SelectFriend implements Serializable {

    String user_id;
    String name;
    String display_picture;
    String fcm_token;
    String display_status;
    /**
     * Defaults to false, so a new row starts unselected until setSelected(true) is called.
     */
    boolean isSelected;

    public String getDisplayPicture() {
        return display_picture;
    }

    public String getDisplayStatus() {
        return display_status;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return user_id;
    }

    public void setDisplayPicture(String display_picture) {
        this.display_picture = display_picture;
    }

    public void setDisplayStatus(String display_status) {
        this.display_status = display_status;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only stores the token. No getter here reads it back.
     */
    public void setFcmToken(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }
}
