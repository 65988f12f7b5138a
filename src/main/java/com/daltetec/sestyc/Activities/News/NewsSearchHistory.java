/*
 * Holds one past news search, its id and the searched text, parsed from JSON, with a helper that
 * converts a whole array.
 */
package com.daltetec.sestyc.Activities.News;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSearchHistory implements Serializable {
    private final String id, search;

    public NewsSearchHistory(JSONObject object) throws JSONException {
        id = object.getString("id");
        // The searched text is read from the search_input key.
        search = object.getString("search_input");
    }

    /**
     * Malformed entries are logged and skipped, so the result may hold fewer items than the array.
     */
    public static ArrayList<NewsSearchHistory> fromJsonArray(JSONArray jsonArray) {
        ArrayList<NewsSearchHistory> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(new NewsSearchHistory(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    //region Getter
    public String getId() {
        return id;
    }

    public String getSearch() {
        return search;
    }

    //endregion
}
