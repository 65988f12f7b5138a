/*
 * Holds one FAQ entry whose title and message arrive as JSON objects keyed by language code; the
 * constructor picks one language and passes each value through Base64Utils.decodeBase64Safe.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.Base64Utils;

import com.daltetec.sestyc.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeFaq implements Serializable {
    private final String title;
    private final String message;

    /**
     * The key comes from the R.string.lang resource, so both title and message must carry that
     * language or a JSONException is thrown.
     */
    public CallMeFaq(Context context, JSONObject jsonObject) throws JSONException {
        this.title = Base64Utils.decodeBase64Safe(jsonObject.getJSONObject("title").getString(context.getString(R.string.lang)));
        this.message = Base64Utils.decodeBase64Safe(jsonObject.getJSONObject("message").getString(context.getString(R.string.lang)));

    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
