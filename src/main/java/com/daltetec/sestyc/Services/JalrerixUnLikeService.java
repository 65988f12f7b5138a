/*
 * Sends an unlike for one post through JsonRequestBuilder. After a successful reply it writes an
 * empty string under the moment_like_ plus post id key, which the like services set to "liked". No
 * analytics event is logged on this path. A network error or an OutOfMemoryError only stops the
 * service.
 */
package com.daltetec.sestyc.Services;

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
 * Counterpart of JalrerixLikeService. It sends an unlike and clears the local liked flag on success.
 */
public class JalrerixUnLikeService extends IntentService
{
    private UserPrefs session;

    public JalrerixUnLikeService()
    {
        super("Unlike Jalrerix Video");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // A null Intent returns at once, so nothing is sent.
        if (intent == null) return;
        session = new UserPrefs(getApplicationContext());
        final SharedPreferences preferences = AppPreferences.sharedPreferences(JalrerixUnLikeService.this);
        String postId = intent.getStringExtra("post_id");

        try
        {
            // The builder sends asynchronously, so onHandleIntent ends before the reply and the
            // listener handles the outcome.
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://backend.example/app/apis/android/jalrerix/unlike_video.php")
                    .addParam("post_id", postId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response)
                        {
                            // Stores an empty string rather than removing the key, so readers find
                            // the key present with an empty value.
                            preferences.edit().putString("moment_like_" + postId, "").apply();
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
            error.printStackTrace();
            // The service stops without retrying after an OutOfMemoryError.
            stopSelf();
        }
    }
}
