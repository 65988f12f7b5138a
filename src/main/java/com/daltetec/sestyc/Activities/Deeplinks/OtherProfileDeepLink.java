/*
 * Opens another user's profile from a link whose last segment is a user name. After a one second
 * delay, handleLink checks for a stored user id and skips the request when the name is the user's
 * own. Otherwise it posts the name, with the session's id and login key, to the profile endpoint
 * through a lazily created Volley queue. onProfileResponse copies the user id, display name and
 * picture into fields and starts OtherProfileActivity. Each handled path starts MainActivity
 * unless "skip_home" is true and then finishes.
 */
package com.daltetec.sestyc.Activities.Deeplinks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class OtherProfileDeepLink extends AppCompatActivity {

    UserPrefs session;
    com.android.volley.RequestQueue requestQueue;
    /**
     * Filled from a successful profile response and forwarded as extras to the profile screen.
     */
    String userId, displayName, displayPicture;
    private boolean skipHome = false;
    private final Handler linkHandler = new Handler();
    private final Runnable linkRunnable = this::handleLink;
    private void requestProfile(final String userName){
        // The queue is created on first use and reused, and onDestroy stops it.
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        final Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/app/get_user_profile.php",
                this::onProfileResponse, this::onProfileError) {
            // Volley calls this when it builds the request body, so the session values are read at
            // send time rather than when the request object is made.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getLoginKey());
                params.put("user_name", userName);
                params.put("user_id", session.getUserId());
                return params;
            }
        };
        // Waits up to 30000 ms with 0 retries and a backoff multiplier of 1, so one slow or failed
        // attempt goes straight to onProfileError.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }
    /**
     * Splits on '/' or '?' and returns the index after the last one, so "a/u/xyz" and "a/u?xyz"
     * both give "xyz". A trailing separator yields the separator itself, and a string with none
     * yields the whole string.
     */
    private int findLastSegmentStart(String url) {
        for (int i = url.length() - 1; i >= 0; i--) {
            if (String.valueOf(url.charAt(i)).equals("/") || String.valueOf(url.charAt(i)).equals("?")) {
                return (i != url.length() - 1) ? i + 1 : i;
            }
        }
        return 0;
    }

    private void loadProfile(String userName) {
        requestProfile(userName);
    }

    /**
     * Runs for any answer from the server, so MainActivity is started even when no profile is
     * found.
     */
    private void onProfileResponse(String response) {
        startMainUnlessSkipped();
        try {
            JSONObject jsonProfile = new JSONObject(response);
            int status = jsonProfile.getInt("status");
            // For this endpoint, a status of 0 marks success.
            if (status == 0) {
                userId = jsonProfile.getString("user_id");
                displayName = jsonProfile.getString("display_name");
                displayPicture = jsonProfile.getString("display_picture");

                // Starts the profile unless both the id and the display name are the literal text
                // "null".
                if (!userId.equals("null") || !displayName.equals("null")) {
                    // Start profile activity
                    Intent intent = new Intent(this, OtherProfileActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("display_name", displayName);
                    intent.putExtra("display_picture", displayPicture);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This screen closes whether or not a profile was opened.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void onProfileError(VolleyError error) {
        startMainUnlessSkipped();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void handleLink() {
        session = new UserPrefs(getApplicationContext());
        if (session.getUserId().length() > 0) {
            //DETECT LINK TYPE
            String url;
            String userName;
            int segmentIndex;
            Intent intent = getIntent();
            if (intent.getData() != null) {
                url = intent.getData().toString();
                segmentIndex = findLastSegmentStart(url);
                userName = url.substring(segmentIndex);
                // A link to the user's own name opens no profile, and only the home fallback runs.
                if (!userName.equals(session.getUserName())) {
                    loadProfile(userName);
                } else {
                    startMainUnlessSkipped();
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                if (intent.getStringExtra("url") != null) {
                    url = intent.getStringExtra("url");
                    segmentIndex = findLastSegmentStart(url);
                    userName = url.substring(segmentIndex);
                    if (!userName.equals(session.getUserName())) {
                        loadProfile(userName);
                    } else {
                        startMainUnlessSkipped();
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } else {
                    startMainUnlessSkipped();
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        } else {
            // No stored user id, so the link is dropped and LoadingActivity takes over.
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void startMainUnlessSkipped() {
        if (!skipHome) {
            startActivity(new Intent(this, MainActivity.class));

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile_deep_link);
        skipHome = getIntent().getBooleanExtra("skip_home", false);
        try {
            linkHandler.postDelayed(linkRunnable, 1000);
        }catch(Exception e){
            e.printStackTrace();
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Empty so the back button cannot close this screen while the link is pending or the request
     * is in flight.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    protected void onDestroy() {
        linkHandler.removeCallbacks(linkRunnable);
        // Null when no request was ever made, for example for the user's own name or when logged
        // out.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
