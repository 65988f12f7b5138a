/*
 * Asks the server whether an ads destination is available for the signed-in user. If so, it opens
 * the returned link and closes itself. onCreate sets the theme, binds the progress bar and message
 * view, and then init posts the check through Volley. Both callbacks hide the progress bar. An
 * unavailable result, malformed JSON or a request error all show the same not-available message.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.DeeplinkRouter;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class SettingSestycAdsRedirect extends AppCompatActivity {

    TextView messageView;
    ProgressBar progressBar;
    RequestQueue requestQueue;

    private void init() {
        final UserPrefs session = new UserPrefs(getApplicationContext());
        // The queue is created lazily and reused if init runs again.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The map returned by getParams() carries the user id twice, under key_owner and user_id, plus the
        // login key as session_key.
        Request<String> adsRedirectReq = new StringRequest(Request.Method.POST, "https://api.example/app/app_ads_check.php", response -> onAdsCheckResponse(response), error -> onAdsCheckError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("key_owner", session.getUserId());
                param.put("session_key", session.getLoginKey());
                param.put("user_id", session.getUserId());
                return param;
            }
        };
        // Sets a one-day timeout (86,400,000 ms, which fits in an int), 0 retries and a 1.0
        // backoff multiplier, so the request is sent once and may wait up to a day.
        adsRedirectReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.DAYS.toMillis(1),
                0,
                1.0F
        ));
        requestQueue.add(adsRedirectReq);
    }

    private void onAdsCheckResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only an available value of 1 redirects. A missing "available" or "redirect_link" key
            // throws JSONException and ends in the catch below.
            int available = jsonObject.getInt("available");
            if (available == 1) {
                String redirectUrl = jsonObject.getString("redirect_link");
                DeeplinkRouter.openDeeplink(getApplicationContext(), redirectUrl);
                // Finishing after opening the link keeps this screen out of the back stack.
                finish();
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.sestyc_ads_not_available));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.sestyc_ads_not_available));
        }
    }

    private void onAdsCheckError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getString(R.string.sestyc_ads_not_available));
    }

    /**
     * Picks the dark theme when the app's dark-mode preference is on or the default night mode is
     * YES, and the light theme otherwise.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext()))
            setTheme(R.style.AppThemeNoActionBarDark);
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppThemeNoActionBarDark);
        else
            setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the layout to use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sestyc_ads_redirect);
        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.textView);
        // init runs after the views are bound, because its callbacks write to progressBar and
        // messageView.
        init();
    }

}
