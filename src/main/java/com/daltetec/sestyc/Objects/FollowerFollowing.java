/*
 * Row in a follower or following list, built either from a JSON user object or from a bare item
 * type. The JSON constructor turns 0/1 integers into verified, private and following flags. Each
 * setFollowing call also increments an action counter, and hasReachedActionLimit returns true from
 * the third call on.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerFollowing implements Serializable {
    private int itemType;
    private String userId;
    private String userName;
    private String displayName;
    private String displayPicture;
    private String displayPictureFrame;
    private boolean isVerified;
    private boolean isPrivate;
    private boolean isFollowing;
    private boolean isRequested;

    /**
     * Incremented on every setFollowing call, whether or not the flag value actually changes.
     */
    private int actionCount = 0;

    public FollowerFollowing(JSONObject jsonObject) throws JSONException {
        // JSON-built rows always get item type 101; the int constructor is the only way to set
        // another type.
        this.itemType = 101;
        this.userId = jsonObject.getString("user_id");
        this.userName = jsonObject.getString("user_name");
        this.displayName = jsonObject.getString("display_name");
        this.displayPicture = jsonObject.getString("display_picture");
        this.displayPictureFrame = jsonObject.getString("display_picture_frame");
        // Each flag is true only when the integer is exactly 1; isRequested is not read from JSON
        // and starts false.
        this.isVerified = jsonObject.getInt("is_verified") == 1;
        this.isPrivate = jsonObject.getInt("is_private") == 1;
        this.isFollowing = jsonObject.getInt("is_following") == 1;
    }

    public boolean hasReachedActionLimit(){
        return this.actionCount >= 3;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayPictureFrame() {
        return displayPictureFrame;
    }

    public int getItemType() {
        return itemType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isRequested() {
        return isRequested;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Example: three calls such as true, false, true bring actionCount to 3, and
     * hasReachedActionLimit then returns true.
     */
    public void setFollowing(boolean following) {
        isFollowing = following;
        this.actionCount += 1;
    }

    public void setRequested(boolean requested) {
        isRequested = requested;
    }

    /**
     * Sets only itemType; every user field stays null and all flags stay false.
     */
    public FollowerFollowing(int itemType){
        this.itemType = itemType;

    }
}
