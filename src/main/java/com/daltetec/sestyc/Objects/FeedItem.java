/*
 * Models one row of a feed, built either from a server JSON object or from a type code for title,
 * label and placeholder rows. The JSON constructor branches on "item_type" and fills only that
 * kind's fields: a user, one hashtag, banners, a hashtag category with trending labels, or else a
 * titled video list. Getters hand out the internal lists, and the limited variants trim them for
 * display.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {

    private String label;
    private final int type;

    private final ArrayList<JalrerixBanner> banners = new ArrayList<>();
    private final ArrayList<JalrerixContent> contents = new ArrayList<>();
    private JalrerixHastag hashtag;
    private final ArrayList<JalrerixHastag> hashtags = new ArrayList<>();
    private JalrerixUser user;
    private String title;
    private String trendingTitle;
    private String trendingMessage;

    public FeedItem(String title) {
        // Label
        this.title = title;
        // Title rows always get the fixed type 100.
        this.type = 100;
    }

    /**
     * Any missing key or wrong value kind makes an org.json getter throw JSONException, so one bad
     * entry fails the whole item. Localized text is read from a nested object, using the
     * R.string.lang resource string as the key.
     */
    public FeedItem(Context context, JSONObject jsonObject) throws JSONException {
        if (jsonObject.getInt("item_type") == 102) {
            // User
            this.type = 102;
            user = new JalrerixUser(context, jsonObject.getJSONObject("user"));
        } else if (jsonObject.getInt("item_type") == 104) {
            // Hashtag
            this.type = 104;
            // The payload key is spelled "hastag" here, so the JSON must use that spelling.
            hashtag = new JalrerixHastag(context, jsonObject.getJSONObject("hastag"));
        } else if (jsonObject.getInt("item_type") == 301) {
            // Banners
            this.type = 301;
            JSONArray bannerList = jsonObject.getJSONArray("banners");
            for (int i=0; i<bannerList.length(); i++) {
                banners.add(new JalrerixBanner(bannerList.getJSONObject(i)));
            }
        } else if (jsonObject.getInt("item_type") == 105) {
            // Hashtag category
            this.type = 105;
            title = jsonObject.getJSONObject("title").getString(context.getString(R.string.lang));
            JSONArray tags = jsonObject.getJSONArray("tags");
            for (int i=0; i<tags.length(); i++) {
                hashtags.add(new JalrerixHastag(context, tags.getJSONObject(i)));
            }
            JSONObject labels = jsonObject.getJSONObject("trending");
            trendingTitle = labels.getJSONObject("title").getString(context.getString(R.string.lang));
            trendingMessage = labels.getJSONObject("message").getString(context.getString(R.string.lang));
        } else {
            // Video category
            title = jsonObject.getJSONObject("title").getString(context.getString(R.string.lang));
            // Every item_type not matched above ends up here and keeps its server value as the
            // type, so 103 stays 103.
            JSONArray videos = jsonObject.getJSONArray("videos");
            for (int i=0; i<videos.length(); i++) {
                contents.add(new JalrerixContent(context, videos.getJSONObject(i)));
            }
            type = jsonObject.getInt("item_type");
        }
    }

    public FeedItem(String label, int type) {
        // Custom label
        this.label = label;
        this.type = type;
    }

    public FeedItem(int type) {
        this.type = type;
    }

    public static FeedItem createEmpty() {
        // 1001 marks an empty placeholder: all lists stay empty and the other fields stay null.
        return new FeedItem(1001);
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public ArrayList<JalrerixBanner> getBanners() {
        return banners;
    }

    public ArrayList<JalrerixContent> getContents() {
        return contents;
    }

    /**
     * When there are at least limit items, this returns the first limit of them in a new list;
     * otherwise it returns the internal list itself, not a copy. For example, with 5 contents,
     * limit 3 gives a new list of items 0 to 2, while limit 8 gives the original list. A limit of
     * zero or below yields an empty new list.
     */
    public ArrayList<JalrerixContent> getLimitedContents(int limit) {
        if (contents.size() >= limit) {
            ArrayList<JalrerixContent> limitedList = new ArrayList<>();
            for (int i=0; i<limit; i++) {
                limitedList.add(contents.get(i));
            }
            return limitedList;
        } else {
            return contents;
        }
    }

    public JalrerixHastag getHashtag() {
        return hashtag;
    }

    public ArrayList<JalrerixHastag> getHashtags() {
        return hashtags;
    }

    /**
     * Follows the same rule as getLimitedContents, applied to a category's hashtags.
     */
    public ArrayList<JalrerixHastag> getLimitedHashtags(int limit) {
        if (hashtags.size() >= limit) {
            ArrayList<JalrerixHastag> limitedList = new ArrayList<>();
            for (int i=0; i<limit; i++) {
                limitedList.add(hashtags.get(i));
            }
            return limitedList;
        } else {
            return hashtags;
        }
    }

    public JalrerixUser getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getTrendingMessage() {
        return trendingMessage;
    }

    public String getTrendingTitle() {
        return trendingTitle;
    }
}
