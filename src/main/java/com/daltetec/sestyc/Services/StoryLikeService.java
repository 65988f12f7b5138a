/*
 * Sends a like for a story in the background. likeStory puts the story id into an intent and
 * queues it as JobIntentService work under job id 4001. onHandleWork then posts that id as the
 * story_id parameter to the like script. Both the success and error callbacks only call stopSelf,
 * so the reply body is never read.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

public class StoryLikeService extends JobIntentService {
    private static void enqueueLike(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, StoryLikeService.class, 4001, intent);
    }

    public static void likeStory(Context context, String storyId) {
        Intent intent = new Intent(context.getApplicationContext(), StoryLikeService.class);
        intent.putExtra("story_id", storyId);
        // The application context is used for both the intent and the enqueue, so the queued work
        // keeps no reference to the caller's own context.
        enqueueLike(context.getApplicationContext(), intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A story_id extra that was never set comes back from getStringExtra as null and is passed
        // to addParam unchanged.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/story/like_story_script.php")
                .addParam("story_id", intent.getStringExtra("story_id"))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        StoryLikeService.this.stopSelf();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        StoryLikeService.this.stopSelf();
                    }
                })
                .send();
    }
}
