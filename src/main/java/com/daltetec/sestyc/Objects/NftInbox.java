/*
 * Builds one NFT inbox message from JSON: IDs, a localized title and message, a relative time
 * string, and an opened flag. The opened flag comes from the server and can then only be set to
 * true locally through markAsOpened. A missing key or language entry throws a JSONException from
 * the constructor.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.DateFormatter;

import com.daltetec.sestyc.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NftInbox implements Serializable {
    private final String inboxId;
    private final String nftId;
    private final String title;
    private final String message;
    private final String timeStamp;
    /**
     * The initializer is always overwritten by the constructor with the server's is_opened value.
     */
    private boolean isOpened = false;


    public NftInbox(Context context, JSONObject inboxObject) throws JSONException {
        inboxId = inboxObject.getString("inbox_id");
        nftId = inboxObject.getString("nft_id");
        // Title and message are both objects keyed by language code, and the key comes from the
        // lang string resource.
        title = inboxObject.getJSONObject("title").getString(context.getString(R.string.lang));
        message = inboxObject.getJSONObject("message").getString(context.getString(R.string.lang));
        timeStamp = formatTimeStamp(inboxObject.getString("time_stamp"), inboxObject.getString("current_time"), context);
        // Only 1 means opened. Any other integer leaves the message unopened.
        isOpened = inboxObject.getInt("is_opened") == 1;
    }


    /**
     * An empty formatter result becomes "-". Otherwise one leading space, if present, is dropped,
     * so " x" becomes "x".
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


    public String getInboxId() {
        return inboxId;
    }

    public String getMessage() {
        return message;
    }

    public String getNftId() {
        return nftId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Changes only this in-memory object. Nothing here can turn the flag back to false.
     */
    public void markAsOpened() {
        isOpened = true;
    }
}
