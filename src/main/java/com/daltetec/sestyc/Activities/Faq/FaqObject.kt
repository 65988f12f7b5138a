/*
 * Holds one FAQ entry's title and message. Each is read from a nested JSON object keyed by the
 * lang string resource, then decoded with Base64Utils.decodeBase64Safe. Missing keys make the
 * constructor throw JSONException.
 */
package com.daltetec.sestyc.Activities.Faq

import android.content.Context
import app.util.Base64Utils
import com.daltetec.sestyc.R
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class FaqObject @Throws(JSONException::class) constructor(context : Context, jsonObject : JSONObject) : Serializable {
    @JvmField
    val title : String
    @JvmField
    val message : String

    init {
        title = Base64Utils.decodeBase64Safe(jsonObject.getJSONObject("title").getString(context.getString(R.string.lang)))
        message = Base64Utils.decodeBase64Safe(jsonObject.getJSONObject("message").getString(context.getString(R.string.lang)))
    }
}
