/*
 * Resolves a live stream link by taking the stream id from the last path segment and asking the
 * backend for that stream's data. On a "result" of 1 it opens LiveStreamActivity with the
 * broadcaster's user name, display name, picture and verified flag. Every other outcome falls back
 * to goToLoading: a missing user id, an empty stream id, a JSON parse failure, a network error or
 * an exception while building the request. The request is sent straight from onCreate, with no
 * delay.
 */
package com.daltetec.sestyc.Activities.Deeplinks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.LiveStream.LiveStreamActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LiveDeeplinkActivity handles app links to a live stream.
 * Also, it is responsible to check whether user has been logged in.
 * After link is proved as valid, it reroutes the user to LiveStreamActivity,
 * along with MainActivity unless "skip_home" is set.
 */

public class LiveDeeplinkActivity extends AppCompatActivity {

    private UserPrefs session;
    private boolean skipHome = false;

    /**
     * Returns the index just after the last '/', so "a/live/abc" gives "abc". It returns the
     * slash's own index when the slash is the final character, and 0 when there is no slash.
     */
    private int findLastSegmentStart(String url) {
        for (int i = url.length() - 1; i >= 0; i--) {
            if (String.valueOf(url.charAt(i)).equals("/")) {
                return (i != url.length() - 1) ? i + 1 : i;
            }
        }
        return 0;
    }

    /**
     * Prefers the link data over the "url" extra and returns an empty string when both are absent,
     * which onCreate treats as an invalid link.
     */
    private String getStreamIdFromIntent() {
        String url;
        Intent intent = getIntent();
        if (intent.getData() != null) {
            url = intent.getData().toString();
            int segmentIndex = findLastSegmentStart(url);
            return url.substring(segmentIndex);
        } else if (intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url");
            int segmentIndex = findLastSegmentStart(url);
            return url.substring(segmentIndex);
        }
        return "";
    }

    /**
     * Shared fallback that hands control to LoadingActivity and closes this screen with a fade.
     */
    private void goToLoading() {
        startActivity(new Intent(getApplicationContext(), LoadingActivity.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startMainUnlessSkipped() {
        if (!skipHome) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_deeplink);

        skipHome = getIntent().getBooleanExtra("skip_home", false);
        session = new UserPrefs(getApplicationContext());
        String streamId = getStreamIdFromIntent();

        // A stored user id and a non-empty stream id are both required before any request is made.
        if (session.getUserId().length() > 0 && streamId.length() > 0) {
            try {
                JsonRequestBuilder.create(getApplicationContext())
                        .setUrl("https://backend.example/app/apis/android/live_stream/get_live_stream_data.php")
                        .addParam("stream_id", streamId)
                        .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                try {
                                    JSONObject activeStream = new JSONObject(response);
                                    int result = activeStream.getInt("result");
                                    if (result == 1) {
                                        // Opened before LiveStreamActivity so the stream screen
                                        // sits on top of it.
                                        startMainUnlessSkipped();

                                        Intent intent = new Intent(getApplicationContext(), LiveStreamActivity.class);
                                        intent.putExtra("USER_NAME", activeStream.getString("user_name"));
                                        intent.putExtra("DISPLAY_NAME", activeStream.getString("display_name"));
                                        intent.putExtra("DISPLAY_PICTURE", activeStream.getString("display_picture"));
                                        // The backend sends verification as an integer, and only 1
                                        // counts as verified.
                                        int isVerifiedIndicator = activeStream.getInt("is_verified");
                                        boolean isVerified;
                                        isVerified = isVerifiedIndicator == 1;
                                        intent.putExtra("IS_VERIFIED", isVerified);
                                        startActivity(intent);
                                        // The slide-up transition applies to the stream screen's
                                        // launch, and this screen then closes.
                                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                        finish();
                                    } else {
                                        goToLoading();
                                    }
                                } catch (JSONException e) {
                                    // Missing or mistyped fields in the response also land here
                                    // and fall back to loading.
                                    e.printStackTrace();
                                    goToLoading();
                                }
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                goToLoading();
                            }
                        }).send();

            } catch (Exception e) {
                goToLoading();
            }
        } else {
            goToLoading();
        }
    }

}
