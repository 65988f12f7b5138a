/*
 * Builds one NFT listing from a server JSON object and turns the raw creation time into a
 * relative, display-ready string as it is built. The constructor reads every field in one pass,
 * and a missing key aborts construction with a JSONException. After that, only the owner fields
 * and the like flag can change. Other code changes the like flag through markAsLiked,
 * markAsUnliked or setLiked.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.DateFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Nft implements Serializable {
    private final String nftId;
    private final String nftPreview;
    private final String nftTitle;
    private final String nftDescription;
    private final int nftPrice;
    /**
     * Not final, unlike most fields, so ownership can be replaced after a transfer through
     * setNftOwner and setNftOwnerUserName.
     */
    private String nftOwner;
    private String nftOwnerUserName;
    private final boolean openSeaListed;
    private final String openseaUrl;
    private final String publicAddress;
    private final String createdTime;
    /**
     * Never read from the JSON. Every new object starts unliked until a caller marks it.
     */
    private boolean isLiked = false;


    public Nft(Context context, JSONObject nftObject) throws JSONException {
        nftId = nftObject.getString("nft_id");
        nftOwner = nftObject.getString("owner_id");
        nftOwnerUserName = nftObject.getString("owner_user_name");
        nftPreview = nftObject.getString("nft_preview");
        nftTitle = nftObject.getString("nft_title");
        nftDescription = nftObject.getString("nft_description");
        // Both timestamps come from the same object, so the elapsed time is measured against the
        // server's clock rather than the device's.
        createdTime = formatCreatedTime(nftObject.getString("time_stamp"), nftObject.getString("current_time"), context);
        publicAddress = nftObject.getString("public_address");
        // Only the integer 1 counts as listed. Any other value, including 0 or 2, gives false.
        openSeaListed = nftObject.getInt("opensea_listed") == 1;
        openseaUrl = nftObject.getString("opensea_url");
        nftPrice = nftObject.getInt("nft_price");
    }

    /**
     * Falls back to "-" when the formatter returns an empty string. Otherwise it strips a single
     * leading space. A result with two leading spaces keeps one.
     */
    private String formatCreatedTime(String createdTimeStamp, String currentTime, Context context) {
        DateFormatter formatter = new DateFormatter(context);
        String createdTime = formatter.formatElapsedTime(createdTimeStamp, currentTime);
        // Must come before the charAt(0) check, which would throw on an empty string.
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


    public boolean isLiked() {
        return isLiked;
    }

    public String getNftDescription() {
        return nftDescription;
    }

    public String getNftId() {
        return nftId;
    }

    public String getNftOwner() {
        return nftOwner;
    }

    public String getNftOwnerUserName() {
        return nftOwnerUserName;
    }

    public String getNftPreview() {
        return nftPreview;
    }

    public int getNftPrice() {
        return nftPrice;
    }

    public String getNftTitle() {
        return nftTitle;
    }

    public String getOpenseaUrl() {
        return openseaUrl;
    }

    public String getPublicAddress() {
        return publicAddress;
    }

    public void markAsLiked() {
        isLiked = true;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setNftOwner(String nftOwner) {
        this.nftOwner = nftOwner;
    }

    public void setNftOwnerUserName(String nftOwnerUserName) {
        this.nftOwnerUserName = nftOwnerUserName;
    }

    public void markAsUnliked() {
        isLiked = false;
    }
}
