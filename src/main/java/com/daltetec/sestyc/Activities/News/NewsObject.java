/*
 * Holds one news item parsed from a JSON object, with every field kept as a string, and turns a
 * JSON array of such objects into a list. Times stay as raw strings; the activities pass timeStamp
 * and currentTime to DateFormatter.
 */
package com.daltetec.sestyc.Activities.News;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsObject implements Serializable {
    String id, sourceName, author, title, description, url, imageUrl, timeStamp, currentTime, content;

    /**
     * Leaves every field null.
     */
    public NewsObject() {}

    /**
     * Every key must be present, since getString throws JSONException for a missing key;
     * fromJsonArray catches that for each item.
     */
    public NewsObject(JSONObject object) throws JSONException {
        id = object.getString("id");
        sourceName = object.getString("source_name");
        author = object.getString("author");
        title = object.getString("title");
        description = object.getString("description");
        url = object.getString("url");
        imageUrl = object.getString("image_url");
        timeStamp = object.getString("time_stamp");
        currentTime = object.getString("current_time");
        content = object.getString("content");
    }

    /**
     * Entries that are not objects or that lack a key are logged and skipped, so the list can be
     * shorter than the array; an empty array gives an empty list.
     */
    public static ArrayList<NewsObject> fromJsonArray(JSONArray jsonArray) {
        ArrayList<NewsObject> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(new NewsObject(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    //region Getter
    public String getContent() {
        return content;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
    //endregion
}
