/*
 * One story item with its id, image and video URLs, type and time strings, a viewed flag, and the
 * users who have seen it. The text fields are all strings filled by setters; viewed starts false.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryList implements Serializable {

    private String storyId;
    private String storyImage;
    private String storyVideo;
    private String storyType;
    private String storyTime;
    private String currentTime;
    private boolean viewed = false;
    /**
     * Final and package-visible; getStoryViewList returns this same list, so callers who add to it
     * change the story directly.
     */
    final ArrayList<StoryView> storyViewArrayList = new ArrayList<>();

    public String getCurrentTime() {
        return currentTime;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getStoryImage() {
        return storyImage;
    }

    public String getStoryTime() {
        return storyTime;
    }

    public String getStoryType() {
        return storyType;
    }

    public String getStoryVideo() {
        return storyVideo;
    }

    public ArrayList<StoryView> getStoryViewList() {
        return storyViewArrayList;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setStoryImage(String storyImage) {
        this.storyImage = storyImage;
    }

    public void setStoryTime(String storyTime) {
        this.storyTime = storyTime;
    }

    public void setStoryType(String storyType) {
        this.storyType = storyType;
    }

    public void setStoryVideo(String storyVideo) {
        this.storyVideo = storyVideo;
    }

    /**
     * Appends and never replaces, so calling it twice with the same list doubles the entries. A
     * null argument throws NullPointerException.
     */
    public void addStoryViews(ArrayList<StoryView> storyViewList) {
        storyViewArrayList.addAll(storyViewList);
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
