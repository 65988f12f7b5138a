/*
 * Carries one entry of the moments feed. Post entries are filled field by field through setters.
 * Ad entries wrap an AdViewBinder or SestycAdsData, and carousel entries wrap a list of
 * JalrerixContent. The entry also keeps the views that show its video and long-video badges, set
 * by the UI through the video setters and setLongVideoViews; the getters return those same views.
 * Counts and flags are separate fields, so changing one never updates another.
 */
package com.daltetec.sestyc.Objects;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.sestyc.Moments.MomentRepost;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;
import java.util.ArrayList;

import ads.SestycAdsData;

/**
 * A feed entry. feedType picks the kind: 1001 by default, 2001 for an ad, 3002 for a Jalrerix
 * carousel, or any value given to the int constructor.
 */
public class Moment implements Serializable {

        private String postId;
        private String userId;
        private String userName;
        private String displayName;
        private String displayPicture;
        private String displayPictureFrame;
        private String fcmId;
        private String postPicture;
        private String postVideo;
        private String postCaption;
        /**
         * Set only by setPostCaption, and only for captions longer than 150 characters. Otherwise
         * it stays null or keeps an earlier value.
         */
        private String postCaptionShort;
        private String timeStamp;
        private String postLink;
        private int postViews;
        private int postLikes;
        private int postComments;
        private int postType;
        private boolean verified = false;
        private boolean liked = false;
        private boolean recommended = false;
        private MomentRepost momentRepost;
        /**
         * The Google native ad is set only through setUnifiedNativeAd. feedsAd is set only by the
         * AdViewBinder constructor.
         */
        private NativeAd unifiedNativeAd;
        private AdViewBinder feedsAd;
        private boolean isPremiumContent = false;
        private boolean isLongVideo;

        /**
         * View references stay null until the UI sets them.
         */
        private StyledPlayerView videoPlayerView;
        private RelativeLayout videoPlayerContainer;
        private ProgressBar videoProgressBar;
        private TextView videoTimer;
        private RelativeLayout longVideoNotificationContainer, longVideoOpenButtonContainer;
        private LinearLayout premiumContentBadgeContainer;
        private TextView longVideoOpenButton;

        /**
         * Stays 1001 for the no-argument constructor and for setters-only entries. The other
         * constructors and setFeedType change it.
         */
        private int feedType = 1001;
        /**
         * Zero until setSecondaryFeedType is called.
         */
        private int secondaryFeedType = 0;

        /**
         * Starts empty. The list constructor replaces it with the caller's own list, not a copy,
         * and getJalrerixContents returns it directly, so changes on either side are shared.
         */
        private ArrayList<JalrerixContent> jalrerixContentArrayList = new ArrayList<>();

        /**
         * Null until setTaggedPeople is called, so getTaggedPeople returns null for entries that
         * never had tags set.
         */
        private ArrayList<MomentTaggedPeople> taggedPeople;
        /**
         * Starts as an empty list. setRecommendationFriends replaces it with the caller's list.
         */
        private ArrayList<UserProfile> recommendationFriends = new ArrayList<>();

        private SestycAdsData sestycAdsData;

    public String getPostVideo() {
        return this.postVideo;
    }

    public int getPostViews() {
        return postViews;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Changes only the flag. postLikes must be updated separately through setPostLikes.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setPostComments(int postComments) {
        this.postComments = postComments;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setLongVideo(boolean longVideo) {
        isLongVideo = longVideo;
    }

    public void setPremiumContent(boolean premiumContent) {
        isPremiumContent = premiumContent;
    }

    public void setPostLikes(int postLikes) {
        this.postLikes = postLikes;
    }

    public void setPostLink(String postLink) {
        this.postLink = postLink;
    }

    /**
     * Stores the four long-video views together, so each call replaces all four. Passing nulls
     * clears them.
     */
    public void setLongVideoViews(RelativeLayout longVideoNotificationContainer,
                                  RelativeLayout longVideoOpenButtonContainer,
                                  LinearLayout premiumContentBadgeContainer,
                                  TextView longVideoOpenButton) {
        this.longVideoNotificationContainer = longVideoNotificationContainer;
        this.longVideoOpenButtonContainer = longVideoOpenButtonContainer;
        this.premiumContentBadgeContainer = premiumContentBadgeContainer;
        this.longVideoOpenButton = longVideoOpenButton;
    }

    public void setMomentRepost(MomentRepost momentRepost) {
        this.momentRepost = momentRepost;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDisplayPictureFrame(String displayPictureFrame) {
        this.displayPictureFrame = displayPictureFrame;
    }

    /**
     * A null caption throws NullPointerException at length(). Example: a 200-character caption
     * gives a short form of its first 120 characters plus a space, 121 in all. A 140-character
     * caption leaves the short form untouched.
     */
    public void setPostCaption(String postCaption) {
        this.postCaption = postCaption;
        if (postCaption.length() > 150) {
            this.postCaptionShort = postCaption.substring(0, 120) + " ";
        }

    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostPicture(String postPicture) {
        this.postPicture = postPicture;
    }

    public void setRecommendationFriends(ArrayList<UserProfile> recommendationFriends) {
        // Stores the caller's list itself, not a copy.
        this.recommendationFriends = recommendationFriends;
    }

        public void setRecommended(boolean recommended) {
            this.recommended = recommended;
        }

        public void setSecondaryFeedType(int secondaryFeedType) {
            this.secondaryFeedType = secondaryFeedType;
        }

    public int getPostComments() {
        return postComments;
    }

    public void setTaggedPeople(ArrayList<MomentTaggedPeople> taggedPeople) {
        this.taggedPeople = taggedPeople;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setVideoPlayerContainer(RelativeLayout videoPlayerContainer) {
        this.videoPlayerContainer = videoPlayerContainer;
    }

        public AdViewBinder getFeedsAd() {
            return feedsAd;
        }

        public void setVideoPlayerView(StyledPlayerView videoPlayerView) {
            this.videoPlayerView = videoPlayerView;
        }

        public int getPostLikes() {
            return postLikes;
        }

        public void setVideoProgressBar(ProgressBar videoProgressBar) {
            this.videoProgressBar = videoProgressBar;
        }

        public String getPostLink() {
            return this.postLink;
        }

        public void setVideoTimer(TextView videoTimer) {
            this.videoTimer = videoTimer;
        }

        public ArrayList<JalrerixContent> getJalrerixContents() {
            return this.jalrerixContentArrayList;
        }

    public void setPostVideo(String postVideo) {
        this.postVideo = postVideo;
    }

    public MomentRepost getMomentRepost() {
        return momentRepost;
    }

    public void setPostViews(int postViews) {
        this.postViews = postViews;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayPictureFrame() {
        return displayPictureFrame;
    }

    public String getPostCaption() {
        return postCaption;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostPicture() {
        return postPicture;
    }

    public int getSecondaryFeedType() {
        return this.secondaryFeedType;
    }

    public ArrayList<MomentTaggedPeople> getTaggedPeople() {
        return this.taggedPeople;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getPostType() {
        return postType;
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public RelativeLayout getVideoPlayerContainer() {
        return videoPlayerContainer;
    }

    public StyledPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    public ProgressBar getVideoProgressBar() {
        return videoProgressBar;
    }

    public TextView getVideoTimer() {
        return videoTimer;
    }

        public Moment(ArrayList<JalrerixContent> contents) {
            // Marks the entry as a carousel of Jalrerix items. The given list is kept by
            // reference.
            this.jalrerixContentArrayList = contents;
            this.feedType = 3002;
        }

    public Moment(AdViewBinder feedsAd) {
        // Marks the entry as an ad backed by the given binder. The post fields stay unset.
        this.feedsAd = feedsAd;
        feedType = 2001;
    }

    /**
     * postType 0 matches the field's default. Any int can be used as the feed type.
     */
    public Moment(int feed) {
        this.feedType = feed;
        this.postType = 0;
    }

    /**
     * All fields keep their defaults: feedType 1001, flags false, and both lists empty.
     */
    public Moment() {

    }

    /**
     * The app's own ad in place of a post: feed type 2001, like the AdViewBinder entry.
     */
    public Moment(SestycAdsData sestycAdsData) {
        this.sestycAdsData = sestycAdsData;
        feedType = 2001;
    }

    public SestycAdsData getSestycAdsData() {
        return sestycAdsData;
    }

    public boolean isLongVideo() {
        return isLongVideo;
    }

    public boolean isPremiumContent() {
        return isPremiumContent;
    }

    public RelativeLayout getLongVideoNotificationContainer() {
        return longVideoNotificationContainer;
    }

    public RelativeLayout getLongVideoOpenButtonContainer() {
        return longVideoOpenButtonContainer;
    }

    public LinearLayout getPremiumContentBadgeContainer() {
        return premiumContentBadgeContainer;
    }

    public TextView getLongVideoOpenButton() {
        return longVideoOpenButton;
    }
}
