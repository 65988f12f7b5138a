/*
 * A Serializable holder for one user's stories: identity, picture frame, verified flag, an integer
 * type and a list of StoryList entries, filled by setters.
 */
package com.daltetec.sestyc.Story;

import com.daltetec.sestyc.objects.StoryList;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryData implements Serializable {
    private String userId,displayName,displayPicture,pictureFrame;
    private boolean verified = false;
    /**
     * The list is final. setStoryList copies the given entries into it instead of keeping the
     * caller's list, but getStoryList hands out this same instance, so changes made through the
     * getter show here.
     */
    private final ArrayList<StoryList> storyList = new ArrayList<>();

    /**
     * Defaults to 0 until setType is called.
     */
    private int type = 0;
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setStoryList(ArrayList<StoryList> storyList) {
        // Clearing first makes the call replace the entries instead of appending to them. A null
        // argument makes addAll throw NullPointerException after any old entries were cleared.
        if (this.storyList.size()>0){
            this.storyList.clear();
        }
        this.storyList.addAll(storyList);
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public ArrayList<StoryList> getStoryList() {
        return storyList;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getType() {
        return type;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }
    public String getPictureFrame() {
        return pictureFrame;
    }
}
