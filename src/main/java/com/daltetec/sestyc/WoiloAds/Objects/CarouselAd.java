/*
 * Builds an immutable carousel ad from one JSON object, reading every field in the constructor so
 * the getters only return stored values. Image URLs come from two JSON arrays, a compressed set
 * and a full set, copied in order into lists. The description and call-to-action text are picked
 * from per-language objects using the app's lang string resource. Any missing key or wrong type
 * throws JSONException, and then no object is produced.
 */
package com.daltetec.sestyc.WoiloAds.Objects;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselAd implements Serializable {
    private final String adId;
    private final String advertiserName;
    private final String advertiserPicture;
    private final String advertiserUrl;
    private final ArrayList<String> adImageUrlsCompressed;
    private final ArrayList<String> adImageUrls;
    private final String adDescription;
    private final String callToAction;
    private final String callToActionUrl;
    private final String woiloUserId;
    private final String woiloUserName;
    private final boolean hasWoiloAccount;
    private final boolean isVerified;


    /**
     * The Context is used only to resolve the lang resource and is not kept as a field, so the
     * Serializable object never holds it. For example, with a lang value of "en", ad_description
     * must hold an "en" key, otherwise the constructor throws.
     */
    public CarouselAd(Context context, JSONObject adObject) throws JSONException {
        this.adId = adObject.getString("ad_id");
        this.advertiserName = adObject.getString("advertiser_name");
        this.advertiserPicture = adObject.getString("advertiser_picture");
        this.advertiserUrl = adObject.getString("advertiser_url");
        this.adImageUrlsCompressed = parseStringArray(adObject.getJSONArray("ad_image_url_compressed"));
        this.adImageUrls = parseStringArray(adObject.getJSONArray("ad_image_url"));
        this.adDescription = adObject.getJSONObject("ad_description").getString(context.getString(R.string.lang));
        this.callToAction = adObject.getJSONObject("call_to_action").getString(context.getString(R.string.lang));
        this.callToActionUrl = adObject.getString("call_to_action_url");
        this.woiloUserId = adObject.getString("woilo_user_id");
        this.woiloUserName = adObject.getString("woilo_user_name");
        // Only the integer 1 gives true; 0, 2 or any other number gives false.
        this.hasWoiloAccount = adObject.getInt("has_woilo_account") == 1;
        this.isVerified = adObject.getInt("woilo_verified") == 1;
    }

    /**
     * Copies the elements in their JSON order; an empty array yields an empty list, not null.
     */
    private ArrayList<String> parseStringArray(JSONArray jsonArray) throws JSONException {
        ArrayList<String> stringArray = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            stringArray.add(jsonArray.getString(i));
        }

        return stringArray;
    }

    public String getAdDescription() {
        return adDescription;
    }
    public String getAdId() {
        return adId;
    }
    /**
     * Returns the stored list itself, so a caller that changes the list changes this ad.
     */
    public ArrayList<String> getAdImageUrls() {
        return adImageUrls;
    }
    public ArrayList<String> getAdImageUrlsCompressed() {
        return adImageUrlsCompressed;
    }
    public String getAdvertiserName() {
        return advertiserName;
    }
    public String getAdvertiserPicture() {
        return advertiserPicture;
    }
    public String getAdvertiserUrl() {
        return advertiserUrl;
    }
    public String getCallToAction() {
        return callToAction;
    }
    public String getCallToActionUrl() {
        return callToActionUrl;
    }
    public String getWoiloUserId() {
        return woiloUserId == null ? "" : woiloUserId;
    }
    public String getWoiloUserName() {
        return woiloUserName == null ? "" : woiloUserName;
    }
    public boolean hasWoiloAccount() {
        return hasWoiloAccount;
    }
    public boolean isVerified() {
        return isVerified;
    }
}
