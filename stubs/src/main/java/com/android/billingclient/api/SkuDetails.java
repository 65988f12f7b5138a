// Stand-in for Play Billing's SkuDetails (see BillingClient): one product of the catalogue, as its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;

    SkuDetails(String json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getPrice() {
        return field("price");
    }

    String productId() {
        return field("productId");
    }

    private String field(String name) {
        try {
            return new JSONObject(json).getString(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
