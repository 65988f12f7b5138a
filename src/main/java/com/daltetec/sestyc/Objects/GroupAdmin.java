/*
 * Mutable record of one group admin: user id, display name, picture and a member status string,
 * each set through setters after the empty constructor.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class GroupAdmin implements Serializable {
    String userId;
    String displayName;
    String displayPicture;
    /**
     * Free-form string; no value is checked here, so any status text the caller supplies is stored
     * as given.
     */
    String memberStatus;

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getMemberStatus() {
        return memberStatus;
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

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public GroupAdmin() {     }
}
