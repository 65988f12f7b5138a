/*
 * Likes one post on a worker thread and logs an analytics event before the request. The call is
 * handed to JsonRequestBuilder, so onHandleIntent returns before the reply arrives. The listener
 * then records the liked flag on success, and both callbacks stop the service.
 */
package com.daltetec.sestyc.Services;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.util.AppPreferences;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

/**
 * Sends a like for a Jalrerix video. On success it marks the post as liked in shared preferences.
 */
public class JalrerixLikeService extends IntentService
{
    private UserPrefs session;

    public JalrerixLikeService()
    {
        super("Like Jalrerix Video");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // A null Intent ends the work before any analytics event or request.
        if (intent == null) return;

        session = new UserPrefs(getApplicationContext());
        final SharedPreferences preferences = AppPreferences.sharedPreferences(JalrerixLikeService.this);
        String postId = intent.getStringExtra("post_id");

        try
        {
            // The post type is passed as the fixed string "102", whereas MomentLikeService passes
            // the Intent's post_type.
            AnalyticsEvents.logPostLike(JalrerixLikeService.this, postId, "102");

            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://backend.example/app/apis/android/jalrerix/like_video.php")
                    .addParam("post_id", postId)
                    .setListener(new JsonRequestBuilder.ResponseListener()
                    {
                        @Override
                        public void onSuccess(Context context, String response)
                        {
                            // Uses the same moment_like_ plus post id key that the moment like and
                            // unlike services write, so all of them share one liked flag per post.
                            preferences.edit().putString("moment_like_" + postId, "liked").apply();
                            stopSelf();
                        }

                        @Override
                        public void onError(Context context, VolleyError error)
                        {
                            stopSelf();
                        }
                    }).send();
        }
        catch (OutOfMemoryError error)
        {
            // An OutOfMemoryError while building or sending stops the service without another
            // attempt.
            error.printStackTrace();
            stopSelf();
        }
    }
}
