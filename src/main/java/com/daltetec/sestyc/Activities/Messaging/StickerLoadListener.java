/*
 * Fills the sticker panel of the private chat screen from a JSON array of sticker categories. Each
 * entry adds its id to stickerCategories and a thumbnail tab, in the same order. An empty array or
 * a failed request shows the empty state. Afterwards setupTabs refreshes the pager and links tabs
 * and pages in both directions.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Context;
import android.view.View;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StickerLoadListener implements JsonRequestBuilder.ResponseListener {

    final ChatRoomActivityPrivate activity;

    StickerLoadListener(ChatRoomActivityPrivate activity) {
        this.activity = activity;
    }

    private void setupTabs() {
        activity.stickerPagerAdapter.notifyDataSetChanged();
        activity.stickerViewPager.setCurrentItem(0);

        activity.stickerTabLayout.setOnTabSelectedListener(new StickerTabSelectedListener(this));
        activity.stickerViewPager.setOnPageChangeListener(new StickerPageChangeListener(this));
    }

    @Override
    public void onSuccess(Context context, String response) {
        // Runs first, so the loading indicator is toggled on every success reply, even one that
        // then fails to parse.
        activity.toggleStickerLoading();

        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String stickerId = jsonObject.getString("sticker_id");
                    String stickerThumbnail = jsonObject.getString("sticker_thumbnail");

                    activity.stickerCategories.add(stickerId);

                    activity.stickerViewPager.setVisibility(View.VISIBLE);
                    activity.stickerStatusContainer.setVisibility(View.GONE);
                    // Tab i pairs with entry i of stickerCategories, since both are appended in
                    // the same pass.
                    activity.stickerTabLayout.addTab(activity.stickerTabLayout.newTab().setCustomView(activity.createThumbnailView("https://storage.example/main/stickers/" + stickerThumbnail)));

                }
            }

            else {
                activity.showStickerEmpty();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(this::setupTabs);
    }

    @Override
    public void onError(Context context, VolleyError error) {
        activity.toggleStickerLoading();
        activity.showStickerEmpty();
    }


}
