/*
 * Handles the response to the first sticker request. It reads coin_count into the adapter's static
 * coinCount, then requests the tapped comment's sticker data, whose response goes to
 * StickerDataCallback. Unparseable JSON or a missing coin_count ends the chain with a printed
 * stack trace, and network errors are only printed.
 */
package app.adapters2;

import android.content.Context;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.MomentComment;

import org.json.JSONException;
import org.json.JSONObject;

class StickerPurchaseCallback implements JsonRequestBuilder.ResponseListener {

    final MomentCommentAdapter adapter;
    final MomentComment comment;

    StickerPurchaseCallback(MomentCommentAdapter adapter, MomentComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onSuccess(Context context, String jObjString) {
        try {
            JSONObject jObj = new JSONObject(jObjString);
            // Stored before the second request is sent, so it is in place when StickerDataCallback
            // reads it.
            MomentCommentAdapter.coinCount = jObj.getInt("coin_count");

            // The request uses the adapter's context, not the context passed into this callback.
            JsonRequestBuilder.create(adapter.context)
                    .setUrl("https://api.example/apis/global/shop/get_sticker_data_by_name.php")
                    .addParam("sticker_name_url", comment.getCommentSticker())
                    .setListener(new StickerDataCallback(this))
                    .send();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(Context context, VolleyError error) {
        error.printStackTrace();
    }

}
