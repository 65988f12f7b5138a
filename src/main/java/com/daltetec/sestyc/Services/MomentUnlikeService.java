/*
 * Sends an unlike for a moment post to one of five endpoints, chosen by the Intent's post_type,
 * under the same per-post tap limit that MomentLikeService applies. onHandleIntent sets the
 * session and preferences fields, reads the counter, queues a signed POST through
 * sendUnlikeRequest and raises the counter. On a successful reply, markUnliked clears the local
 * liked flag and stops the service; an error only stops it.
 */
package com.daltetec.sestyc.Services;

import app.session.KeyGenerator;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.util.AppPreferences;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class MomentUnlikeService extends IntentService
{

    SharedPreferences preferences;
    UserPrefs session;
    com.android.volley.RequestQueue requestQueue;

    /**
     * Shared with MomentLikeService, so one counter covers both likes and unlikes of a post. For
     * example, two likes and four unlikes bring it to 6 and block both services for that post.
     */
    final String tappedCountPrefix = "moment_like_tapped_count_";
    /**
     * The check is <=, so stored values 0 to 5 are let through.
     */
    final int maxTapCount = 5;

    public MomentUnlikeService()
    {
        super("Moment Unlike Service");
    }

    private void markUnliked(String postId, String response)
    {
        // Writes an empty string rather than removing the key, the same value
        // JalrerixUnLikeService stores.
        preferences.edit().putString("moment_like_" + postId, "").apply();
        stopSelf();
    }

    private void onUnlikeError(VolleyError error)
    {
        stopSelf();
    }

    private void sendUnlikeRequest(String requestUrl, String postId)
    {
        try
        {
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(MomentUnlikeService.this);
            }

            // Only a success triggers markUnliked. On error, the local flag keeps its previous
            // value.
            Request<String> request = new StringRequest(Request.Method.POST, requestUrl, response -> markUnliked(postId, response), error -> onUnlikeError(error))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getLoginKey());
                    params.put("post_id", postId);

                    // The timestamp and signature are computed together inside getParams when
                    // Volley builds the body, from the same inputs MomentLikeService uses.
                    String tStamp = KeyGenerator.currentTimestamp();
                    String key = KeyGenerator.buildHashKey(tStamp, session.getUserName(), session.getUserId());

                    params.put("user_id", session.getUserId());
                    params.put("signature", key);
                    params.put("time_stamp", tStamp);

                    return params;
                }
            };

            // One-day timeout (86,400,000 ms) and no retries.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000 * 60 * 60 * 24, 0, 1));
            requestQueue.add(request);
        }
        catch (OutOfMemoryError error)
        {
            // An OutOfMemoryError is printed, and the service is not stopped here.
            error.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        session = new UserPrefs(getApplicationContext());
        preferences = AppPreferences.sharedPreferences(getApplicationContext());

        if (intent != null)
        {
            String postId = intent.getStringExtra("post_id");
            // An absent counter reads as 0. MomentLikeService reads and writes the same key.
            int tapCount = preferences.getInt(tappedCountPrefix + postId, 0);

            if (tapCount <= maxTapCount)
            {
                // No analytics event is logged on the unlike path. A post_type matching none of
                // the five branches sends nothing and does not raise the counter.
                if (intent.getStringExtra("post_type").equals("REGULAR"))
                {
                    sendUnlikeRequest("https://backend.example/app/apis/android/moments/moment_unlike_script.php", postId);
                    // Raised right after queuing, before the outcome is known.
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("CAROUSEL"))
                {
                    sendUnlikeRequest("https://backend.example/app/apis/android/moments/moment_carousel_unlike_script.php", postId);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("TEXT"))
                {
                    sendUnlikeRequest("https://backend.example/app/apis/android/moments/moment_text_unlike_script.php", postId);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("REGULAR_REPOSTED_POST"))
                {
                    sendUnlikeRequest("https://backend.example/app/apis/android/moments/moment_reposted_unlike_script.php", postId);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("CAROUSEL_REPOSTED_POST"))
                {
                    sendUnlikeRequest("https://backend.example/app/apis/android/moments/moment_reposted_carousel_unlike_script.php", postId);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
            }
        }
    }
}
