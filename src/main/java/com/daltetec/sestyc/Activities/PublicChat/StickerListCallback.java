/*
 * Handles the server's list of purchased stickers for PublicChatRoomActivity. It stops the
 * spinner, then for each entry adds the sticker id to the activity's stickerIds and a tab with its
 * thumbnail, and swaps the status area for the pager. An empty array shows the empty state
 * instead. Finally, on the UI thread, it refreshes the pager, selects page 0, and links the tabs
 * and pages in both directions with the two listeners.
 */
package com.daltetec.sestyc.Activities.PublicChat;

import android.content.Context;
import android.view.View;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StickerListCallback implements JsonRequestBuilder.ResponseListener {

    final PublicChatRoomActivity activity;

    StickerListCallback(PublicChatRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs even after a parse failure, so the pager refreshes with whatever ids were added before
     * the error.
     */
    private void setupStickerTabs() {
        activity.stickerPagerAdapter.notifyDataSetChanged();
        activity.stickerViewPager.setCurrentItem(0);
        activity.stickerTabLayout.setOnTabSelectedListener(new StickerTabSelectedListener(this));
        activity.stickerViewPager.setOnPageChangeListener(new StickerPageChangeListener(this));
    }

    @Override
    public void onSuccess(Context context, String response) {
        activity.toggleStickerLoading();
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String stickerID = json.getString("sticker_id");
                    String stickerThumbnail = json.getString("sticker_thumbnail");
                    activity.stickerIds.add(stickerID);
                    activity.stickerViewPager.setVisibility(View.VISIBLE);
                    activity.stickerStatusContainer.setVisibility(View.GONE);
                    // Tab i is added in the same step as stickerIds entry i, which keeps tab
                    // positions equal to page positions.
                    activity.stickerTabLayout.addTab(activity.stickerTabLayout.newTab().setCustomView(activity.createStickerView("https://nos.wjv-1.neo.id/app-main/stickers/" + stickerThumbnail)));
                }
            } else {
                activity.showStickerEmpty();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(this::setupStickerTabs);
    }

    @Override
    public void onError(Context context, VolleyError error) {
        // Stops the spinner that loadStickers started, then shows the empty state.
        activity.toggleStickerLoading();
        activity.showStickerEmpty();
    }

}
