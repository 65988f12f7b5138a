/*
 * Turns one JSON object into a serializable premium-purchase option, picking the purchase name for
 * the app's language, and parseList builds a list of these from a JSON array in array order.
 * skuDetails starts null and nothing in this class sets it.
 */
package com.daltetec.sestyc.Activities.SestycPremium.Model

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.daltetec.sestyc.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

class SestycPremiumPurchase(jsonObject: JSONObject, context: Context): Serializable {
    private val id: String = jsonObject.getString("id")
    /**
     * purchase_name is an object keyed by language: the "eng" entry is used when the lang resource
     * is "eng", and the "id" entry for any other value.
     */
    @JvmField
    val purchaseName: String = if (context.getString(R.string.lang) == "eng") {
        jsonObject.getJSONObject("purchase_name").getString("eng")
    } else {
        jsonObject.getJSONObject("purchase_name").getString("id")
    }
    private val purchaseId: String = jsonObject.getString("purchase_id")
    @JvmField
    val dayCount: Int = jsonObject.getInt("day_count")
    @JvmField
    var skuDetails: SkuDetails? = null

    companion object {
        /**
         * An empty array gives an empty list; any element that is not an object or lacks a field
         * throws JSONException, so no partial list is returned.
         */
        fun parseList(jsonArray: JSONArray, context: Context): ArrayList<SestycPremiumPurchase> {
            val arrayList = ArrayList<SestycPremiumPurchase>()
            for (i in 0 until jsonArray.length()) {
                arrayList.add(SestycPremiumPurchase(jsonArray.getJSONObject(i), context))
            }
            return arrayList
        }
    }

    fun getPurchaseId(): String {
        return this.purchaseId
    }
}
