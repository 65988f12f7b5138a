/*
 * Holds one search page's display name, URL, URL extension and integer type, and builds a list of
 * such pages from a home-screen data object. parseSearchPages walks that object's "search_pages"
 * array in order and picks each page name in the language named by the app's lang string resource.
 * It passes the four values to the constructor, and the getters only return what was stored.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSearchPageItem implements Serializable {

    private String
            pageName,
            pageUrl,
            pageUrlExtension;

    int
        pageType;

    public MainSearchPageItem(String pageName, String pageUrl, String pageUrlExtension, int pageType){
        this.pageName = pageName;
        this.pageUrl = pageUrl;
        this.pageUrlExtension = pageUrlExtension;
        this.pageType = pageType;
    }

    public String getPageName() {
        return pageName;
    }

    public int getPageType() {
        return pageType;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageUrlExtension() {
        return pageUrlExtension;
    }

    /**
     * An empty array yields an empty list; a missing "search_pages" key, or any entry that lacks
     * one of the four fields or has a non-integer page_type, throws JSONException and no partial
     * list is returned.
     */
    public static ArrayList<MainSearchPageItem> parseSearchPages(Context context, JSONObject homeDataJsonObject) throws JSONException {
        ArrayList<MainSearchPageItem> searchPages = new ArrayList<>();
        JSONArray searchPagesJsonArray = homeDataJsonObject.getJSONArray("search_pages");
        for (int searchPageEntry=0; searchPageEntry<searchPagesJsonArray.length(); searchPageEntry++){
            JSONObject searchPagesJsonObject = searchPagesJsonArray.getJSONObject(searchPageEntry);
            JSONObject pageNameJsonObject = searchPagesJsonObject.getJSONObject("page_name");
            // For the type 2 entry of HomeScreenObjects.getHomeScreenPayload, a lang value of eng
            // gives "Account" and id gives "Akun"; any other value throws, because the page_name
            // objects there have only those two keys.
            String pageName = pageNameJsonObject.getString(context.getString(R.string.lang));
            String pageUrl = searchPagesJsonObject.getString("page_url");
            String pageUrlExtension = searchPagesJsonObject.getString("page_url_extension");
            int pageType = searchPagesJsonObject.getInt("page_type");
            MainSearchPageItem page = new MainSearchPageItem(pageName, pageUrl, pageUrlExtension, pageType);
            searchPages.add(page);
        }
        return searchPages;
    }


}
