package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One GIF category of the GIF panel, read from an entry of "gif_list": its tab title
 * ("category_name") and the URLs of its GIFs ("gif_urls").
 */
public class GifData implements Serializable {

    private final String categoryName;
    private final ArrayList<String> gifUrls = new ArrayList<>();

    /**
     * Throws JSONException when the entry lacks either key.
     */
    public GifData(JSONObject jsonObject) throws JSONException {
        categoryName = jsonObject.getString("category_name");
        JSONArray urls = jsonObject.getJSONArray("gif_urls");
        for (int i = 0; i < urls.length(); i++) {
            gifUrls.add(urls.getString(i));
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<String> getGifUrls() {
        return gifUrls;
    }
}
