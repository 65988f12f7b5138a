/*
 * Parses one user entry from server JSON: profile fields, a verified flag, a server-side video
 * count and that user's posts. Each post is built through the JalrerixContent JSON constructor, so
 * a null context gives posts with default fields. getTopVideos returns the first few of those
 * posts.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixUser implements Serializable {
    private final String userId;
    private final String userName;
    private final String displayName;
    private final String displayPicture;
    private final boolean isVerified;
    private final int videoCount;
    private final ArrayList<JalrerixContent> videos;

    public JalrerixUser(Context context, JSONObject values) throws JSONException {
        this.userId = values.getString("user_id");
        this.userName = values.getString("user_name");
        this.displayName = values.getString("display_name");
        this.displayPicture = values.getString("display_picture");
        // Only a verified value of exactly 1 counts as verified.
        this.isVerified = (values.getInt("verified") == 1);

        this.videos = new ArrayList<>();
        JSONArray videosArray = values.getJSONArray("videos");
        for (int i = 0; i < videosArray.length(); i++) {
            JSONObject videoJson = videosArray.getJSONObject(i);
            // Each entry goes through the full JalrerixContent JSON parse, so any missing post key
            // aborts the whole user with JSONException.
            JalrerixContent content = new JalrerixContent(context, videoJson);
            videos.add(content);
        }

        // Read after the video list, so a missing video_count still throws after all posts were
        // parsed. It can differ from videos.size().
        this.videoCount = values.getInt("video_count");
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public ArrayList<JalrerixContent> getVideos() {
        return videos;
    }

    /**
     * Returns a new list of the first min(length, size) posts, sharing the same objects. A length
     * of zero or less gives an empty list.
     */
    public ArrayList<JalrerixContent> getTopVideos(int length) {
        ArrayList<JalrerixContent> topVideos = new ArrayList<>();
        int size = Math.min(length, videos.size());
        for (int i = 0; i < size; i++) {
            JalrerixContent video = videos.get(i);
            topVideos.add(video);
        }

        return topVideos;
    }

    public boolean isVerified() {
        return isVerified;
    }
}
