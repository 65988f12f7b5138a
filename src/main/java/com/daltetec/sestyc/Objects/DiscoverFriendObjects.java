/*
 * Models one entry in the friend-discovery flow in one of two shapes: a user profile parsed from a
 * JSON object, or a closing entry that carries only a title and a message. The JSON constructor
 * fills the user fields and contentUrls. The two-string constructor fills only the finish fields
 * and leaves the rest null, zero or false. The followed and swiped flags are set one way by the
 * mark methods and are never cleared.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFriendObjects implements Serializable {

    private String userId, userName, displayName, displayPicture, displayPictureFrame
            , displayStatus, finishTitle, finishMessage;
    private boolean isVerified, isFollowed = false, isSwiped;
    private int postCount, followerCount, popularityCount;
    /**
     * Initialised at declaration so that both constructors leave it non-null; a finish entry keeps
     * it empty.
     */
    private ArrayList<String> contentUrls = new ArrayList<>();

    /**
     * Every key is read with the throwing org.json getters, so a missing key or an unconvertible
     * value aborts construction with JSONException instead of falling back to a default.
     */
    public DiscoverFriendObjects(JSONObject jsonObject) throws JSONException {
        userId = jsonObject.getString("user_id");
        userName = jsonObject.getString("user_name");
        displayName = jsonObject.getString("display_name");
        displayPicture = jsonObject.getString("display_picture");
        displayPictureFrame = jsonObject.getString("display_picture_frame");
        displayStatus = jsonObject.getString("display_status");
        // The flag arrives as an integer and only exactly 1 counts as verified, so 0, 2 or -1 all
        // give false.
        isVerified = jsonObject.getInt("is_verified") == 1;
        postCount = jsonObject.getInt("post_count");
        followerCount = jsonObject.getInt("follower_count");
        popularityCount = jsonObject.getInt("popularity_count");
        // Each element of the contents array is copied in order as a string; an empty array leaves
        // contentUrls empty.
        JSONArray contentLinks = jsonObject.getJSONArray("contents");
        for (int i = 0; i < contentLinks.length(); i++){
            contentUrls.add(contentLinks.getString(i));
        }
    }

    /**
     * In a finish entry the user fields stay null, the counts stay 0 and isVerified stays false.
     */
    public DiscoverFriendObjects(String finishTitle, String finishMessage) {
        this.finishTitle = finishTitle;
        this.finishMessage = finishMessage;
    }

    public void markFollowed(){
        this.isFollowed = true;
    }

    public ArrayList<String> getContentUrls() {
        return contentUrls;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }

    public String getFinishMessage() {
        return finishMessage;
    }

    public String getFinishTitle() {
        return finishTitle;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getPopularityCount() {
        return popularityCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public boolean isSwiped() {
        return isSwiped;
    }

    public void markSwiped(){
        this.isSwiped = true;
    }
}
