/*
 * A single saved search, holding its server ID and query text, both read as required strings from
 * JSON.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory implements Serializable {
    private final String id;
    private final String searchQuery;

    /**
     * Throws a JSONException if "id" or "search_query" is missing.
     */
    public SearchHistory(JSONObject searchHistoryObject) throws JSONException {
        id = searchHistoryObject.getString("id");
        searchQuery = searchHistoryObject.getString("search_query");
    }

    public String getId() {
        return id;
    }

    public String getSearchQuery() {
        return searchQuery;
    }
}
