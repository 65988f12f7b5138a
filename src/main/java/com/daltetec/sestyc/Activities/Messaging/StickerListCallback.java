/*
 * Fills the sticker picker from a JSON array response. Each entry's sticker_id is added to the
 * activity's stickerTitles, its thumbnail becomes a tab image, and any entry reveals the pager. An
 * empty array or a request error shows the empty state instead. After a successful response, the
 * pager adapter is refreshed, page 0 is selected, and the tab and page listeners are attached so
 * each follows the other.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Context;
import android.view.View;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StickerListCallback implements JsonRequestBuilder.ResponseListener {

    final ChatRoomActivityGroup activity;

    StickerListCallback(ChatRoomActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Context context, String result) {

        activity.showStickerLoading();

        try {
            JSONArray response = new JSONArray(result);
            if (response.length() > 0) {
                for (int a = 0; a < response.length(); a++) {
                    JSONObject sticker = response.getJSONObject(a);
                    String stickerId = sticker.getString("sticker_id");
                    String stickerThumbnail = sticker.getString("sticker_thumbnail");

                    activity.stickerTitles.add(stickerId);
                    activity.stickerViewPager.setVisibility(View.VISIBLE);
                    activity.stickerStatusContainer.setVisibility(View.GONE);
                    // The thumbnail field is appended to a fixed base address to form the image
                    // address.
                    activity.stickerTabs.addTab(activity.stickerTabs.newTab().setCustomView(
                            activity.createStickerImage(
                                    "https://media.example/app/stickers/" + stickerThumbnail)
                    ));
                }
            }else{
                activity.showStickerEmpty();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted after the try block, so setup also runs when parsing stops at a JSONException or
        // the array is empty.
        activity.runOnUiThread(this::setupTabs);
    }

    @Override
    public void onError(Context context, VolleyError error) {
        activity.showStickerLoading();
        activity.showStickerEmpty();
    }

    private void setupTabs(){
        activity.stickerPagerAdapter.notifyDataSetChanged();
        activity.stickerViewPager.setCurrentItem(0);
        activity.stickerTabs.setOnTabSelectedListener(new TabSelectListener(this));
        activity.stickerViewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

}
