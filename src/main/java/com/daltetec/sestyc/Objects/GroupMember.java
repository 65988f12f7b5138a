/*
 * Mutable model of a group member: id, name, picture, status and bio, plus a member FCM id and a
 * resendDelivered flag that callers update through setters. All fields are package-visible and
 * start at Java defaults from the empty constructor.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class GroupMember implements Serializable {
    String userId;
    String displayName;
    String displayPicture;
    String memberStatus;
    String displayBio;
    /**
     * Written through setMemberFcmId or by direct access from classes in the same package.
     */
    String memberFcmId;
    /**
     * Starts false; only setResendDelivered or direct package access changes it.
     */
    boolean resendDelivered;
    public GroupMember() {    }

    public String getDisplayBio() {
        return displayBio;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public boolean isResendDelivered() {
        return resendDelivered;
    }

    public String getUserId() {
        return userId;
    }

    public void setDisplayBio(String displayBio) {
        this.displayBio = displayBio;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setMemberFcmId(String memberFcmId) {
        this.memberFcmId = memberFcmId;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setResendDelivered(boolean resendDelivered) {
        this.resendDelivered = resendDelivered;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
