/*
 * Immutable item parsed from one JSON object: an item id, a balloon count and a price taken from
 * the sestyc_coin_price key, each fixed at construction.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeBalloon implements Serializable {
    private final String id;
    private final int balloonCount;
    private final int price;

    /**
     * Throws JSONException if any of the three keys is missing or of the wrong type, so no partly
     * filled object is returned.
     */
    public CallMeBalloon(JSONObject response) throws JSONException{
        this.id = response.getString("item_id");
        this.balloonCount = response.getInt("balloon_count");
        this.price = response.getInt("sestyc_coin_price");
    }

    public int getBalloonCount() {
        return balloonCount;
    }

    public String getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }
}
