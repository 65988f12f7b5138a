/*
 * A serializable holder for one story entry, filled entirely through setters with its ID, media
 * references, type, times and three lists of comments, likes and views. Nothing here parses or
 * checks the values. Every field stays null until its setter runs, so readers must allow for null.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class MyStory implements Serializable {
    private String currentTime;
    private ArrayList<StoryComments> storyCommentsArrayList;
    /**
     * The time fields are kept as the strings they were set with. No parsing or formatting happens
     * in this class.
     */
    private String storyId, storyImage, storyTime, storyType, storyVideo, timeStamp;
    private ArrayList<StoryLikes> storyLikesArrayList;
    private ArrayList<StoryView> storyViewArrayList;

    public String getCurrentTime() {
        return currentTime;
    }

    /**
     * Returns the stored list reference itself, not a copy. Adding to or removing from the result
     * changes this story's comments.
     */
    public ArrayList<StoryComments> getStoryCommentsArrayList() {
        return storyCommentsArrayList;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getStoryImage() {
        return storyImage;
    }

    /**
     * Like the other list getters, this hands back the shared list reference.
     */
    public ArrayList<StoryLikes> getStoryLikesArrayList() {
        return storyLikesArrayList;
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

    public ArrayList<StoryView> getStoryViewArrayList() {
        return storyViewArrayList;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setStoryCommentsArrayList(ArrayList<StoryComments> storyCommentsArrayList) {
        this.storyCommentsArrayList = storyCommentsArrayList;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setStoryImage(String storyImage) {
        this.storyImage = storyImage;
    }

    public void setStoryLikesArrayList(ArrayList<StoryLikes> storyLikesArrayList) {
        this.storyLikesArrayList = storyLikesArrayList;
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
     * Stores the caller's list by reference. Later changes the caller makes to it show up through
     * getStoryViewArrayList.
     */
    public void setStoryViewArrayList(ArrayList<StoryView> storyViewArrayList) {
        this.storyViewArrayList = storyViewArrayList;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
