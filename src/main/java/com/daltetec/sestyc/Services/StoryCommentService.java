/*
 * Posts a comment on a story as queued background work. startCommentTask puts the story id and
 * comment text in an Intent and enqueues it under job id 4002. onHandleWork sends both through
 * JsonRequestBuilder with the comment Base64-encoded. Success and failure both only stop the
 * service; the reply body is not read.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.Base64Utils;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

public class StoryCommentService extends JobIntentService
{
    private static void enqueueIntent(Context context, Intent intent)
    {
        JobIntentService.enqueueWork(context, StoryCommentService.class, /* jobId */ 4002, intent);
    }

    public static void startCommentTask(Context context, String storyId, String comment)
    {
        Intent fcmIntent = new Intent(context.getApplicationContext(), StoryCommentService.class);
        fcmIntent.putExtra("story_id", storyId);
        fcmIntent.putExtra("comment", comment);

        enqueueIntent(context.getApplicationContext(), fcmIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        // A missing extra yields null, and the values are passed on unchecked.
        String storyId = intent.getStringExtra("story_id");
        String comment = intent.getStringExtra("comment");

        // The comment goes through Base64Utils before sending, so the backend receives the encoded
        // form rather than the raw text.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/android/story/comment_story_script.php")
                .addParam("story_id", storyId)
                .addParam("comment", Base64Utils.encodeBase64(comment))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        stopSelf();
                    }

                    @Override
                    public void onError(Context context, VolleyError error)
                    {
                        stopSelf();
                    }
                }).send();
    }
}
