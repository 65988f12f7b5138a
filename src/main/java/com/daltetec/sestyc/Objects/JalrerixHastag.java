/*
 * Parses one hashtag entry from server JSON: its name, its server-side video count and a list of
 * its posts, each built through the JalrerixContent JSON constructor. getTopVideos then hands out
 * the first few of those posts.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixHastag implements Serializable {
    private final String hastag;
    private final int videoCount;
    private final ArrayList<JalrerixContent> videos;

    public JalrerixHastag(Context context, JSONObject values) throws JSONException {
        // replace removes every '#' in the name, not only a leading one.
        this.hastag = values.getString("hastag").replace("#", "");

        this.videos = new ArrayList<>();
        JSONArray videosArray = values.getJSONArray("videos");
        for (int i = 0; i < videosArray.length(); i++) {
            JSONObject videoJson = videosArray.getJSONObject(i);
            JalrerixContent content = new JalrerixContent(context, videoJson);
            videos.add(content);
        }

        // Taken from the server, so it can differ from videos.size().
        this.videoCount = values.getInt("video_count");
    }

    public String getHastag() {
        return hastag;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public ArrayList<JalrerixContent> getVideos() {
        return videos;
    }

    /**
     * Returns a new list holding the first min(length, size) posts, sharing the same objects. A
     * length of zero or less gives an empty list.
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

}
