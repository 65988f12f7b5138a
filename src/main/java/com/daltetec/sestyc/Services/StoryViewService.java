/*
 * Records that a story was viewed. viewStory wraps the story id in an intent and queues it to this
 * JobIntentService. onHandleWork posts the id as story_id to the view script. The reply is
 * ignored, and success and error both end by calling stopSelf.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

public class StoryViewService extends JobIntentService {
    private static void enqueueView(Context context, Intent intent) {
        // Every view is queued under the same job id, 4003, as JobIntentService expects one id per
        // class.
        JobIntentService.enqueueWork(context, StoryViewService.class, 4003, intent);
    }

    public static void viewStory(Context context, String storyId) {
        Intent intent = new Intent(context.getApplicationContext(), StoryViewService.class);
        intent.putExtra("story_id", storyId);
        // The application context is used for the enqueue as well as the intent, so the queued job
        // does not hold on to the caller's context.
        enqueueView(context.getApplicationContext(), intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing story_id extra reaches the request as null, because getStringExtra returns
        // null for an absent key.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/story/view_story_script.php")
                .addParam("story_id", intent.getStringExtra("story_id"))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        StoryViewService.this.stopSelf();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        StoryViewService.this.stopSelf();
                    }
                })
                .send();
    }
}
