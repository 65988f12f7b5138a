/*
 * Holds one user's stories for the story viewer, or an ad placed in the story sequence. User data
 * and the list of StoryList entries come from setters, while the StoryAd constructor instead sets
 * the ad and type 103. Four fragment references can be parked on the object and released together
 * by clearAdLoaders.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

import app.story2.StoryAdFragment;
import app.story2.StoryFragment;
import app.story2.StoryLiveFragment;
import app.story2.StoryViewerFragment;

public class StoryData implements Serializable {

    private String userId;
    private String displayName;
    private String displayPicture;
    private String pictureFrame;
    private String userName;
    private boolean verified = false;
    /**
     * Stays 0 unless set; the StoryAd constructor sets 103.
     */
    private int type = 0;
    private final ArrayList<StoryList> storyList = new ArrayList<>();

    private StoryAd storyAd;

    /**
     * Transient, so Java serialization skips these fragment references and a deserialized copy has
     * all four null.
     */
    private transient StoryViewerFragment adRequest;
    private transient StoryAdFragment trackingHandler;
    private transient StoryLiveFragment videoLoader;
    private transient StoryFragment bannerLoader;

    public StoryData() {

    }

    public StoryData(StoryAd storyAd) {
        this.storyAd = storyAd;
        type = 103;
    }

    /**
     * Nulls all four fragment references together, so this object no longer keeps those fragments
     * reachable.
     */
    public void clearAdLoaders() {
        adRequest = null;
        bannerLoader = null;
        videoLoader = null;
        trackingHandler = null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public StoryViewerFragment getAdRequest() {
        return adRequest;
    }

    public StoryAdFragment getTrackingHandler() {
        return trackingHandler;
    }

    public StoryLiveFragment getVideoLoader() {
        return videoLoader;
    }

    public StoryFragment getBannerLoader() {
        return bannerLoader;
    }

    public StoryAd getStoryAd() {
        return storyAd;
    }

    public ArrayList<StoryList> getStoryList() {
        return storyList;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setAdRequest(StoryViewerFragment adRequest) {
        this.adRequest = adRequest;
    }

    public void setTrackingHandler(StoryAdFragment trackingHandler) {
        this.trackingHandler = trackingHandler;
    }

    public void setVideoLoader(StoryLiveFragment videoLoader) {
        this.videoLoader = videoLoader;
    }

    public void setBannerLoader(StoryFragment bannerLoader) {
        this.bannerLoader = bannerLoader;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    /**
     * Replaces the contents of the final internal list rather than the list itself, so references
     * taken from getStoryList stay valid. Passing that same list in would empty it, because clear
     * runs before addAll. A null argument throws NullPointerException.
     */
    public void setStoryList(ArrayList<StoryList> storyList) {
        if (this.storyList.size() > 0) {
            this.storyList.clear();
        }
        this.storyList.addAll(storyList);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
