/*
 * Parses one image ad from a JSON object into final fields, all read in the constructor, and
 * exposes them through plain getters. It carries one full-size image URL and one compressed image
 * URL. The description and call-to-action come from per-language JSON objects keyed by the app's
 * lang string resource, so a response that lacks the current language's key cannot be turned into
 * an ad.
 */
package com.daltetec.sestyc.WoiloAds.Objects;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAd implements Serializable {
    private final String adId;
    private final String advertiserName;
    private final String advertiserPicture;
    private final String advertiserUrl;
    private final String adImageUrl;
    private final String adImageUrlCompressed;
    private final String adDescription;
    private final String callToAction;
    private final String callToActionUrl;
    private final String woiloUserId;
    private final String woiloUserName;
    private final boolean hasWoiloAccount;
    private final boolean isVerified;


    /**
     * Every key is read with a throwing getter, so any absent field stops construction with
     * JSONException. The Context only resolves the lang key and is not stored as a field, so
     * serializing the ad never reaches it.
     */
    public ImageAd(Context context, JSONObject adObject) throws JSONException {
        this.adId = adObject.getString("ad_id");
        this.advertiserName = adObject.getString("advertiser_name");
        this.advertiserPicture = adObject.getString("advertiser_picture");
        this.advertiserUrl = adObject.getString("advertiser_url");
        this.adImageUrl = adObject.getString("ad_image_url");
        this.adImageUrlCompressed = adObject.getString("ad_image_url_compressed");
        this.adDescription = adObject.getJSONObject("ad_description").getString(context.getString(R.string.lang));
        this.callToAction = adObject.getJSONObject("call_to_action").getString(context.getString(R.string.lang));
        this.callToActionUrl = adObject.getString("call_to_action_url");
        this.woiloUserId = adObject.getString("woilo_user_id");
        this.woiloUserName = adObject.getString("woilo_user_name");
        // Both flags are integer-coded: only exactly 1 means true, so a value of 0 or of 2 reads
        // as false.
        this.hasWoiloAccount = adObject.getInt("has_woilo_account") == 1;
        this.isVerified = adObject.getInt("woilo_verified") == 1;
    }

    public String getAdDescription() {
        return adDescription;
    }
    public String getAdId() {
        return adId;
    }
    public String getAdImageUrl() {
        return adImageUrl;
    }
    public String getAdImageUrlCompressed() {
        return adImageUrlCompressed;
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
    /**
     * Returns an empty string when the field is null, so callers get "" instead of null for the
     * user id and the user name.
     */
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
