/*
 * Holds one localized FAQ entry, title plus message. For each, the string for the app's language
 * is picked first and then Base64-decoded.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.Base64Utils;

import com.daltetec.sestyc.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularityFaq implements Serializable {

    private final String title;
    private final String message;

    public PopularityFaq(Context context, JSONObject faqObject) throws JSONException {
        // The language key comes from the lang string resource, and the stored text is the decoded
        // form, not the raw JSON value.
        title = Base64Utils.decodeBase64Safe(faqObject.getJSONObject("title").getString(context.getString(R.string.lang)));
        message = Base64Utils.decodeBase64Safe(faqObject.getJSONObject("message").getString(context.getString(R.string.lang)));
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }


}
