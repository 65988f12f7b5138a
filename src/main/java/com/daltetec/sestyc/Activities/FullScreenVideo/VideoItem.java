package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.content.Intent;

import app.util.Base64Utils;
import app.util.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video shown by SVidPlayerActivity: the one playing, built from the player intent, or one of
 * the more videos, built from the init script's more_videos entries.
 */
public class VideoItem {

    private final String postId;
    private final String userId;
    private final String displayName;
    private final String displayPicture;
    private final String pictureFrame;
    private final String postPicture;
    private final String videoFile;
    private final String timeStamp;
    private final String caption;
    private int likeCount;
    private final int commentCount;
    private final boolean premium;
    private boolean unlocked;

    /**
     * Reads the extras FullScreenVideoHelper.createIntent puts. The time stamp arrives already
     * formatted for display.
     */
    public VideoItem(Intent intent) {
        this.postId = intent.getStringExtra("post_id");
        this.userId = intent.getStringExtra("user_id");
        this.displayName = intent.getStringExtra("display_name");
        this.displayPicture = intent.getStringExtra("display_picture");
        this.pictureFrame = intent.getStringExtra("picture_frame");
        this.postPicture = intent.getStringExtra("post_picture");
        this.videoFile = intent.getStringExtra("video_url");
        this.timeStamp = intent.getStringExtra("time_stamp");
        this.caption = intent.getStringExtra("post_description");
        this.likeCount = intent.getIntExtra("like_count", 0);
        this.commentCount = intent.getIntExtra("comment_count", 0);
        this.premium = intent.getBooleanExtra("is_premium", false);
        this.unlocked = intent.getBooleanExtra("is_unlocked", false);
    }

    /**
     * A more_videos entry, with the post fields of a moment. The caption comes Base64 encoded, and
     * the time stamp is the time since posted_time, measured at current_time. A premium entry
     * starts locked; any other entry may be watched.
     */
    public VideoItem(JSONObject json, DateFormatter timeFormatter) throws JSONException {
        this.postId = json.getString("post_id");
        this.userId = json.getString("owner");
        this.displayName = json.getString("display_name");
        this.displayPicture = json.getString("display_picture");
        this.pictureFrame = json.getString("picture_frame");
        this.postPicture = json.getString("post_picture");
        this.videoFile = json.getString("video_url");
        this.timeStamp = timeFormatter.formatElapsedTime(json.getString("posted_time"), json.getString("current_time"));
        this.caption = Base64Utils.decodeBase64Safe(json.getString("post_description"));
        this.likeCount = json.getInt("like_count");
        this.commentCount = json.getInt("comment_count");
        this.premium = json.getInt("is_premium_content") == 1;
        this.unlocked = !premium;
    }

    public String getPostId() {
        return postId;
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

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getPostPicture() {
        return postPicture;
    }

    /**
     * The file name under the content_file_video folder.
     */
    public String getVideoFile() {
        return videoFile;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getCaption() {
        return caption;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
