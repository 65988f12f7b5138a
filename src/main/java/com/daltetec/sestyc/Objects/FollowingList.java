/*
 * Mutable model of one followed user: a numeric id plus display name, picture, user id and user
 * name, each written by a setter.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class FollowingList implements Serializable {
    /**
     * Integer id kept apart from the string userId; the two are set independently.
     */
    private int id;
    private String displayName;
    private String displayPicture;
    private String userId;
    private String userName;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
