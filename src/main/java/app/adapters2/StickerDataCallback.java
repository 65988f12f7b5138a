/*
 * Handles the response to the second sticker request. It passes the parsed JSON and the coin count
 * saved by the first request to the adapter's ProfileListener. Exceptions from parsing or from the
 * listener are printed and go no further.
 */
package app.adapters2;

import android.content.Context;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONObject;

class StickerDataCallback implements JsonRequestBuilder.ResponseListener {

    /**
     * Gives access to the adapter, and through it to the context's ProfileListener.
     */
    final StickerPurchaseCallback purchaseCallback;

    StickerDataCallback(StickerPurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public void onSuccess(Context context, String jObjString) {
        try {
            JSONObject jObj = new JSONObject(jObjString);
            purchaseCallback.adapter.profileListener.onStickerDataLoaded(
                    jObj, MomentCommentAdapter.coinCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        error.printStackTrace();
    }

}
