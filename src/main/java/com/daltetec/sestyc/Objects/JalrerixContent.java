/*
 * Builds and holds one item of the Jalrerix feed: a post parsed from server JSON or copied from a
 * Moment, an ad wrapping an AdContainer, or a bare placeholder from the static factories. Each
 * item also owns the Fragment that shows it. initFragment or getJalrerixFragment create a
 * JalrerixContentFragment on demand, the ad constructor picks an ad fragment, and removeFragment
 * detaches it and clears the reference. Like state changes locally through updateLike, which
 * limits how often one item can be toggled.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.DateFormatter;

import com.daltetec.sestyc.Activities.Jalrerix.ImageAdFragment;
import com.daltetec.sestyc.Activities.Jalrerix.JalrerixAdFragment;
import com.daltetec.sestyc.Activities.Jalrerix.JalrerixContentFragment;
import com.daltetec.sestyc.Activities.Jalrerix.VideoAdFragment;
import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed item for the Jalrerix screens. itemType tells which fields are filled: 101 is a post (from
 * JSON or a Moment), 102 is an ad holding jalrerixAds, and 201 or 202 are the placeholders made
 * below. Posts built with a null Context keep every field at its default, so itemType stays 0.
 */
public class JalrerixContent implements Serializable {
    private String postId;
    private String userId;
    private String userName;
    private String displayName;
    private String displayPicture;
    private  String thumbnail;
    private String videoUrl;
    private String caption;
    /**
     * For JSON posts this is an elapsed-time text built by DateFormatter; for Moment posts it is
     * the Moment's timeStamp copied unchanged.
     */
    private String timeStamp;
    private int viewCount;
    private int likeCount;
    private int commentCount;
    private int shareCount;
    private boolean isLiked;
    private boolean isVerified;
    private boolean isFollowing;
    private int itemType;
    /**
     * Filled only by the JSON constructor. getJalrerixTags returns this same list, so changes a
     * caller makes to it show up in this item.
     */
    private final ArrayList<JalrerixTag> jalrerixTagArrayList = new ArrayList<>();
    private AdContainer jalrerixAds;
    /**
     * Transient, so it is null after deserialization. getJalrerixFragment recreates it, but the ad
     * getters then return null.
     */
    private transient Fragment fragment;

    /**
     * Counts accepted updateLike calls. Nothing in this class lowers it, so the limit lasts for
     * the life of the instance.
     */
    private int likeSpamCount = 0;

    public JalrerixContent(int type) {
        this.itemType = type;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Returns count items of type 202. A count of zero or less gives an empty list.
     */
    public static ArrayList<JalrerixContent> createPlaceholders(int count) {
        ArrayList<JalrerixContent> placeholders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JalrerixContent content = new JalrerixContent(202);
            placeholders.add(content);
        }
        return placeholders;
    }

    /**
     * First completes the partial row of three left by count existing items, then adds one full
     * row with the 201 item in the middle. Example: count 7 gives 7 % 3 = 1, so 2 fillers are
     * added and then 202, 201, 202, for 5 items. Count 6 adds only the last three.
     */
    public static ArrayList<JalrerixContent> createGridPlaceholders(int count) {
        ArrayList<JalrerixContent> placeholders = new ArrayList<>();
        int overlapCount = count % 3;

        if (overlapCount > 0) {
            for (int i = 0; i < 3- overlapCount; i++) {
                JalrerixContent content = new JalrerixContent(202);
                placeholders.add(content);
            }
        }
        JalrerixContent content = new JalrerixContent(202);
        placeholders.add(content);
        JalrerixContent ad = new JalrerixContent(201);
        placeholders.add(ad);
        JalrerixContent content1 = new JalrerixContent(202);
        placeholders.add(content1);
        return placeholders;
    }

    public JalrerixContent(Context context, JSONObject json) throws JSONException {
        if (context == null) return;

        // Each getString or getInt throws JSONException when its key is missing or has the wrong
        // type. One bad field therefore aborts the whole item.
        this.postId = json.getString("post_id");
        this.userId = json.getString("user_id");
        this.userName = json.getString("user_name");
        this.displayName = json.getString("display_name");
        this.displayPicture = json.getString("display_picture");
        this.thumbnail =  json.getString("thumbnail");
        this.videoUrl = json.getString("video_url");
        this.caption = json.getString("caption");
        DateFormatter dateFormatter = new DateFormatter(context);
        // The elapsed text is computed from the post's time_stamp and the current_time sent in the
        // same JSON.
        String elapsedTime = dateFormatter.formatElapsedTime(json.getString("time_stamp"), json.getString("current_time"));
        this.timeStamp = elapsedTime;
        this.viewCount = json.getInt("view_count");
        this.likeCount = json.getInt("like_count");
        this.commentCount = json.getInt("comment_count");
        this.shareCount = json.getInt("share_count");

        JSONArray tagsArray = json.getJSONArray("tag");

        for (int i = 0; i < tagsArray.length(); i++) {
            JSONObject tagObj = tagsArray.getJSONObject(i);

            String tagId = tagObj.getString("tag_id");
            // tag_name is an object keyed by language, and the key used is the R.string.lang
            // resource for the current locale. A tag without that language key throws
            // JSONException.
            String tagName = tagObj.getJSONObject("tag_name").getString(context.getString(R.string.lang));
            int tagColor = tagObj.getInt("tag_color");

            JalrerixTag jalrerixTag = new JalrerixTag(tagId, tagName, tagColor);
            this.jalrerixTagArrayList.add(jalrerixTag);
        }

        // Any is_liked above zero counts as liked. When the server says not liked, a non-empty
        // value stored under "moment_like_" + postId still marks the post liked.
        this.isLiked = (json.getInt("is_liked") > 0);
        if (!this.isLiked) {
            SharedPreferences preferences = AppPreferences.sharedPreferences(context);
            if (preferences.getString("moment_like_" + postId, "") != null) {
                this.isLiked = preferences.getString("moment_like_" + postId, "").length() > 0;
            }
        }

        // Only the exact value 1 counts as true for verified and is_following.
        this.isVerified = json.getInt("verified") == 1;
        this.isFollowing = json.getInt("is_following") == 1;
        this.itemType = 101;
    }

    public JalrerixContent(Context context, Moment moment) {
        if (context == null) return;
        this.postId = moment.getPostId();
        this.userId = moment.getUserId();
        this.userName = moment.getUserName();
        this.displayName = moment.getDisplayName();
        this.displayPicture = moment.getDisplayPicture();
        // Both URLs are built by prefixing a fixed storage path to the Moment's file name. A null
        // file name ends the URL with the text "null".
        this.thumbnail =  "https://storage.example/app-main/content-file/" + moment.getPostPicture();
        this.videoUrl = "https://storage.example/app-main/content-file-video/" + moment.getPostVideo();
        // The Moment's caption is Base64Url-encoded here, while JSON captions are stored as
        // received.
        this.caption = Base64Utils.encodeBase64Url(moment.getPostCaption());
        this.timeStamp = moment.getTimeStamp();
        this.viewCount = moment.getPostViews();
        this.likeCount = moment.getPostLikes();
        this.commentCount = moment.getPostComments();
        // The shown Moment has no share count or following flag, so these take fixed values.
        this.shareCount = 0;

        this.isLiked = moment.isLiked();

        this.isVerified = moment.isVerified();
        this.isFollowing = true;
        this.itemType = 101;
    }

    /**
     * Type 101 gets a JalrerixAdFragment, 103 an ImageAdFragment and 104 a VideoAdFragment. Any other
     * type leaves fragment null until initFragment or getJalrerixFragment fills it.
     */
    public JalrerixContent(AdContainer adContainer) {
        this.jalrerixAds = adContainer;
        this.itemType = 102;

        // adContainer must be non-null, because getType is called on it straight away.
        if (adContainer.getType() == 101) {
            this.fragment = new JalrerixAdFragment();
        }

        if (adContainer.getType() == 103) {
            this.fragment = new ImageAdFragment();
        } else if (adContainer.getType() == 104) {
            this.fragment = new VideoAdFragment();
        }
    }

    public void setFollowing() {
        this.isFollowing = true;
    }

    /**
     * Returns true and applies the change only for the first three calls. Each accepted call moves
     * likeCount by one without looking at the previous isLiked. Example: like, unlike, like gives
     * three true returns with a net +1. A fourth call returns false and changes nothing.
     */
    public boolean updateLike(boolean isLiked) {
        if (likeSpamCount < 3) {
            likeSpamCount++;
            this.isLiked = isLiked;
            if (isLiked) {
                likeCount++;
            } else {
                likeCount--;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps any existing fragment, including an ad fragment set by the ad constructor.
     */
    public void initFragment() {
        if (fragment == null) {
            this.fragment = new JalrerixContentFragment();
        }
    }

    /**
     * Clears the field even when fragmentManager is null or the inner condition fails. After this,
     * getJalrerixFragment builds a new fragment.
     */
    public void removeFragment(FragmentManager fragmentManager) {
        if (fragment != null) {
            // Committing after the manager's state is saved throws IllegalStateException, so in
            // that case the remove transaction is skipped.
            if (fragmentManager != null && !fragmentManager.isStateSaved()) {
                fragmentManager.beginTransaction().remove(this.fragment).commit();
            }
            fragment = null;
        }
    }

    /**
     * Returns null when no fragment is held. It throws ClassCastException when the held fragment
     * is another class.
     */
    public JalrerixAdFragment getAdFragment() {
        return (JalrerixAdFragment) fragment;
    }

    public String getCaption() {
        return caption;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    /**
     * Creates the content fragment on first use and reuses it afterwards. The cast throws
     * ClassCastException if an ad fragment is held.
     */
    public JalrerixContentFragment getJalrerixFragment() {
        if (fragment == null) {
            this.fragment = new JalrerixContentFragment();
        }
        return (JalrerixContentFragment) fragment;
    }

    /**
     * Same cast rule as getAdFragment, here for an ImageAdFragment.
     */
    public ImageAdFragment getAdBannerFragment() {
        return (ImageAdFragment) fragment;
    }

    public int getItemType() {
        return itemType;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public AdContainer getJalrerixAds() {
        return jalrerixAds;
    }

    public ArrayList<JalrerixTag> getJalrerixTags() {
        return jalrerixTagArrayList;
    }

    public String getPostId() {
        return postId;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Same cast rule as getAdFragment, here for a VideoAdFragment.
     */
    public VideoAdFragment getAdNativeFragment() {
        return (VideoAdFragment) fragment;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isFollowing() {
        return isFollowing;
    }
}
