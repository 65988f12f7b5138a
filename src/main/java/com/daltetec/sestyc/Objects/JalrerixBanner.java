/*
 * Immutable banner with an image and an action link, both read once from a JSON object and exposed
 * by getters.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixBanner implements Serializable {
    private final String bannerImage;
    private final String actionLink;

    /**
     * A missing or non-string banner_image or action_link throws JSONException, so no half-built
     * banner is returned.
     */
    public JalrerixBanner(JSONObject jsonObject) throws JSONException {
        this.bannerImage = jsonObject.getString("banner_image");
        this.actionLink = jsonObject.getString("action_link");
    }

    public String getActionLink() {
        return actionLink;
    }

    public String getBannerImage() {
        return bannerImage;
    }
}
