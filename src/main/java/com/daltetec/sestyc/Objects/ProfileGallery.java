/*
 * One item in a profile gallery or feed, either a user post or an ad. The no-argument constructor
 * creates a post item with feed type 1001, and its details are then filled in through the setters.
 * The SestycAdsData constructor creates an ad item with feed type 2001 and isAds true, leaving
 * every post field unset. Code that reads an item should check isAds or getFeedType before using
 * post fields, which stay null or zero for ads.
 */
package com.daltetec.sestyc.Objects;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.Serializable;
import java.util.ArrayList;

import ads.SestycAdsData;

public class ProfileGallery implements Serializable {

    /**
     * Set to true only by the ad constructor. Nothing else changes it.
     */
    boolean isAds = false;
    private boolean isLongVideo;
    private RelativeLayout videoPlayerContainer;
    private StyledPlayerView videoPlayerView;
    private ProgressBar videoProgressBar;

    String link;
    /**
     * The view count defaults to 0 until setViewCount runs.
     */
    int postType, view_count;
    String post_id, post_picture, post_description;
    String display_name, display_picture, fcm_id;
    String video_url, owner;
    String time_stamp, status;
    /**
     * Like and comment counts start at 0. They are read back through getPostLikes and
     * getPostComments, whose names differ from the setters.
     */
    int like_count, comment_count;
    Drawable drawable;
    /**
     * Defaults to false, and setVerified is the only way to change it.
     */
    boolean verified = false;
    /**
     * Stays null unless setTaggedPeopleArrayList runs. The getter returns this same list
     * reference.
     */
    ArrayList<MomentTaggedPeople> taggedPeopleArrayList;
    private SestycAdsData sestycAdsData;

    /**
     * 1001 marks a post item and 2001 marks an ad. Only the ad constructor changes it, and there
     * is no setter.
     */
    private int feedType = 1001;

    private boolean isPremiumContent = false;


    public String getOwner() {
        return owner;
    }

    public int getPostType() {
        return postType;
    }

    public String getPostId() {
        return post_id;
    }

    public String getPostPicture() {
        return post_picture;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setCommentCount(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }

    public void setDisplayPicture(String display_picture) {
        this.display_picture = display_picture;
    }

    public void setFcmId(String fcm_id) {
        this.fcm_id = fcm_id;
    }

    public void setLikeCount(int like_count) {
        this.like_count = like_count;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setPostDescription(String post_description) {
        this.post_description = post_description;
    }

    public void setPostId(String post_id) {
        this.post_id = post_id;
    }

    public void setPostPicture(String post_picture) {
        this.post_picture = post_picture;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaggedPeopleArrayList(ArrayList<MomentTaggedPeople> taggedPeopleArrayList) {
        this.taggedPeopleArrayList = taggedPeopleArrayList;
    }

    public void setTimeStamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVideoUrl(String video_url) {
        this.video_url = video_url;
    }

    public void setViewCount(int view_count) {
        this.view_count = view_count;
    }

    /**
     * Ad item: feed type 2001, carrying the ad instead of a post.
     */
    public ProfileGallery(SestycAdsData sestycAdsData) {
        // Only the ad data is stored. Owner, post ID, media and counts keep their null or zero
        // defaults.
        this.sestycAdsData = sestycAdsData;
        this.feedType = 2001;
        this.isAds = true;
    }

    /**
     * Leaves feedType at 1001 and isAds false, so the object counts as a post before any setter
     * runs.
     */
    public ProfileGallery() {
    }

    public int getFeedType() {
        return feedType;
    }

    public String getDisplayPicture() {
        return display_picture;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public SestycAdsData getSestycAdsData() {
        return sestycAdsData;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getPostDescription() {
        return post_description;
    }

    public String getTimeStamp() {
        return time_stamp;
    }

    /**
     * Returns the value stored by setLikeCount.
     */
    public int getPostLikes() {
        return like_count;
    }

    /**
     * Returns the value stored by setCommentCount.
     */
    public int getPostComments() {
        return comment_count;
    }

    public String getFcmId() {
        return fcm_id;
    }

    public String getLink() {
        return link;
    }

    public int getViewCount() {
        return view_count;
    }

    /**
     * Returns the stored reference, which may be null if nothing was set.
     */
    public ArrayList<MomentTaggedPeople> getTaggedPeople() {
        return taggedPeopleArrayList;
    }
}
