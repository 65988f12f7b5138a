/*
 * Sends a like for a moment post to one of five backend endpoints, chosen by the post type in the
 * Intent, and limits how many times the device can send per post. onHandleIntent reads the post
 * details and a per-post tap counter from shared preferences. If the counter allows it,
 * onHandleIntent logs an analytics event, calls sendLikeRequest with the endpoint for that type
 * and raises the counter. sendLikeRequest queues a signed POST through Volley, and a successful
 * reply marks the post liked locally. onHandleIntent sets the preferences and session fields
 * before the Volley callbacks read them.
 */
package com.daltetec.sestyc.Services;

import app.push.AnalyticsEvents;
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

public class    MomentLikeService extends IntentService
{
    /**
     * Assigned in onHandleIntent and later used by markLiked from the Volley callback.
     */
    SharedPreferences preferences;
    UserPrefs session;
    com.android.volley.RequestQueue requestQueue;

    /**
     * Same prefix as in MomentUnlikeService, so likes and unlikes of one post add to a single
     * shared counter.
     */
    final String tappedCountPrefix = "moment_like_tapped_count_";
    /**
     * The check in onHandleIntent uses <=, so stored counts 0 through 5 pass and at most six
     * requests go out per post.
     */
    final int maxTapCount = 5;

    public MomentLikeService()
    {
        super("Moment Like Service");
    }

    private void markLiked(String postId, String response)
    {
        // Sets the flag only on success. A failed request leaves the stored flag unchanged,
        // although the tap counter was already raised.
        preferences.edit().putString("moment_like_" + postId, "liked").apply();

        stopSelf();
    }

    private void onLikeError(VolleyError error)
    {
        stopSelf();
    }

    private void sendLikeRequest(String requestUrl, String postId, String postOwner, String postOwnerFcm, String postPicture)
    {
        try
        {
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(MomentLikeService.this);
            }

            // getParams runs when Volley builds the body, so the timestamp and signature are
            // computed at send time.
            Request<String> request = new StringRequest(Request.Method.POST, requestUrl, response -> markLiked(postId, response), error -> onLikeError(error))
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getLoginKey());
                    params.put("post_id", postId);

                    // The signature is built by KeyGenerator from this timestamp plus the user's
                    // name and id, and it is sent with time_stamp, so both must come from the same
                    // tStamp value.
                    String tStamp = KeyGenerator.currentTimestamp();
                    String key = KeyGenerator.buildHashKey(tStamp, session.getUserName(), session.getUserId());

                    params.put("user_id", session.getUserId());
                    params.put("signature", key);
                    params.put("time_stamp", tStamp);

                    params.put("display_name", session.getDisplayName());
                    params.put("display_picture", session.getDisplayPicture());

                    // The post owner's id and push id are passed through unchanged from the Intent
                    // extras.
                    params.put("fcm_id", postOwnerFcm);
                    params.put("owner", postOwner);

                    params.put("post_picture", postPicture);

                    return params;
                }
            };

            // Timeout of 86,400,000 ms (one day) with zero retries, so a failure reaches
            // onLikeError once.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000*60*60*24, 0, 1));
            requestQueue.add(request);
        }
        catch (OutOfMemoryError error)
        {
            // An OutOfMemoryError here is only printed; stopSelf is not called on this path.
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
            String postOwner = intent.getStringExtra("post_owner");
            String postOwnerFcmId = intent.getStringExtra("post_owner_fcm_id");
            String postPicture = intent.getStringExtra("post_picture");

            // A missing counter reads as 0. For example, a post with 4 stored passes the check,
            // sends and stores 5. The next tap passes and stores 6, and from then on every Intent
            // for that post is ignored.
            int tapCount = preferences.getInt(tappedCountPrefix + postId, 0);

            if (tapCount <= maxTapCount)
            {
                // The event is logged before the type is checked, so it fires even for a type that
                // matches no branch.
                AnalyticsEvents.logPostLike(this, postId, intent.getStringExtra("post_type"));

                // The branches differ only in endpoint. A post_type outside the five listed sends
                // nothing and leaves the counter unchanged.
                if (intent.getStringExtra("post_type").equals("REGULAR"))
                {
                    sendLikeRequest("https://backend.example/app/apis/android/moments/moment_like_script.php", postId, postOwner, postOwnerFcmId, postPicture);
                    // The counter rises as soon as the request is queued, whether or not the
                    // server later accepts it.
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("CAROUSEL"))
                {
                    sendLikeRequest("https://backend.example/app/apis/android/moments/moment_carousel_like_script.php", postId, postOwner, postOwnerFcmId, postPicture);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("TEXT"))
                {
                    // TEXT posts send an empty string as the picture instead of the post_picture
                    // extra.
                    sendLikeRequest("https://backend.example/app/apis/android/moments/moment_text_like_script.php", postId, postOwner, postOwnerFcmId, "");
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("REGULAR_REPOSTED_POST"))
                {
                    sendLikeRequest("https://backend.example/app/apis/android/moments/moment_reposted_like_script.php", postId, postOwner, postOwnerFcmId, postPicture);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
                else if (intent.getStringExtra("post_type").equals("CAROUSEL_REPOSTED_POST"))
                {
                    sendLikeRequest("https://backend.example/app/apis/android/moments/moment_reposted_carousel_like_script.php", postId, postOwner, postOwnerFcmId, postPicture);
                    tapCount++;
                    preferences.edit().putInt(tappedCountPrefix + postId, tapCount).apply();
                }
            }
        }
    }
}
