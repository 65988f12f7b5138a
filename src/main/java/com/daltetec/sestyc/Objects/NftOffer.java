/*
 * Builds one read-only offer on an NFT from JSON: who offered, their picture, the price and a
 * relative time string. The time is derived from the offer's time_stamp and the server's
 * current_time through DateFormatter. Every key is required, and any missing key throws a
 * JSONException before the object exists.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.DateFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NftOffer implements Serializable {
    private final String id;
    private final String nftId;
    private final String userId;
    private final String userName;
    private final String displayPicture;
    /**
     * Read with getInt, so an offer price is a whole number.
     */
    private final int price;
    private final String timeStamp;


    public NftOffer(Context context, JSONObject offerObject) throws JSONException {
        id = offerObject.getString("id");
        nftId = offerObject.getString("nft_id");
        userId = offerObject.getString("user_id");
        userName = offerObject.getString("user_name");
        displayPicture = offerObject.getString("display_picture");
        // Pairs the offer time with the server-supplied current time in the same object rather
        // than the device clock.
        timeStamp = formatTimeStamp(offerObject.getString("time_stamp"), offerObject.getString("current_time"), context);
        price = offerObject.getInt("price");
    }


    /**
     * Returns "-" for an empty formatter result. Otherwise it removes at most one leading space
     * before returning.
     */
    private String formatTimeStamp(String timeStamp, String currentTime, Context context) {
        DateFormatter formatter = new DateFormatter(context);
        String createdTime = formatter.formatElapsedTime(timeStamp, currentTime);
        if (createdTime.length() == 0) {
            return "-";
        } else {
            // remove first space
            if (String.valueOf(createdTime.charAt(0)).equals(" ")) {
                createdTime = createdTime.substring(1);
            }

            return createdTime;
        }
    }


    public String getDisplayPicture() {
        return displayPicture;
    }

    public int getPrice() {
        return price;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
