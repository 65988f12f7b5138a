/*
 * Handles the purchased-sticker response for CommentInputSheet: it flips the spinner off, then
 * adds each sticker's id to the sheet's list plus a thumbnail tab, or shows the empty message.
 * Afterwards it refreshes the pager on the UI thread and links tabs and pages through
 * StickerTabListener and StickerPageListener, which reach the sheet through this object.
 */
package app.comment.sheet;

import android.content.Context;
import android.view.View;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StickerLoadCallback implements JsonRequestBuilder.ResponseListener {

    final CommentInputSheet sheet;

    StickerLoadCallback(final CommentInputSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSuccess(final Context context, final String response) {
        sheet.toggleStickerLoading();
        try {
            // Expects a top-level array of objects with sticker_id and sticker_thumbnail; a
            // missing key stops the loop and keeps earlier stickers.
            JSONArray stickerList = new JSONArray(response);
            if (stickerList.length() > 0) {
                for (int i = 0; i < stickerList.length(); i++) {
                    JSONObject stickerData = stickerList.getJSONObject(i);
                    String stickerId = stickerData.getString("sticker_id");
                    String stickerThumbnail = stickerData.getString("sticker_thumbnail");

                    sheet.stickerIds.add(stickerId);
                    sheet.stickerPager.setVisibility(View.VISIBLE);
                    sheet.stickerStatusContainer.setVisibility(View.GONE);
                    sheet.stickerTabs.addTab(sheet.stickerTabs.newTab().setCustomView(sheet.createStickerView("https://storage.example/app-main/stickers/" + stickerThumbnail)));
                }
            } else {
                sheet.toggleStickerEmpty();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after success, parse failure or an empty list alike, so the adapter is always
        // notified and the listeners attached.
        sheet.activity.runOnUiThread(this::setupTabs);
    }

    private void setupTabs() {
        sheet.stickerAdapter.notifyDataSetChanged();
        sheet.stickerPager.setCurrentItem(0);
        sheet.stickerTabs.setOnTabSelectedListener(new StickerTabListener(this));
        sheet.stickerPager.setOnPageChangeListener(new StickerPageListener(this));
    }

    @Override
    public void onError(Context context, VolleyError error) {
        // Flips the spinner off and the empty message on, matching the single flip in
        // loadStickers.
        sheet.toggleStickerLoading();
        sheet.toggleStickerEmpty();
    }
}
