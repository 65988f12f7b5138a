package com.daltetec.sestyc.ads;

import java.util.ArrayList;

import ads.SestycAdsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's own ads of a prefetch response ("ads_data"): each entry carries display_picture
 * and a content object with content_type and media_url.
 */
public class AdParser {

    private AdParser() {
    }

    /**
     * One ad per entry, in array order. An entry missing a key throws, and no partial list is
     * returned.
     */
    public static ArrayList<SestycAdsData> parseAds(JSONArray adsData) throws JSONException {
        ArrayList<SestycAdsData> ads = new ArrayList<>();
        for (int i = 0; i < adsData.length(); i++) {
            JSONObject ad = adsData.getJSONObject(i);
            JSONObject content = ad.getJSONObject("content");
            ads.add(new SestycAdsData(
                    ad.getString("display_picture"),
                    new SestycAdsData.Content(content.getInt("content_type"), content.getString("media_url"))));
        }
        return ads;
    }
}
