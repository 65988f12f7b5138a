/*
 * Shows two account privacy switches, a private account flag and a popularity hidden flag, and
 * keeps them in step with the server. onCreate finds the views and calls init, which loads both
 * current values. showSettings then sets the switches and only afterwards attaches their
 * listeners. Each user toggle sends one request through setPrivateAccount or setPopularityHidden,
 * and the switch is flipped back if the server rejects the change or the request fails. All
 * requests share one lazily created Volley queue, and a visible progress bar acts as a busy flag
 * that blocks further toggles and the back button.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class SettingAccountPrivacyActivity extends AppCompatActivity {
    /**
     * Supplies the user id and login key sent with every request.
     */
    private UserPrefs session;
    private ProgressBar progressBar;
    private SwitchMaterial privateAccountToggle, popularityToggle;
    /**
     * Created on first use by whichever request method runs first, then reused by all later
     * requests.
     */
    RequestQueue requestQueue;

    /**
     * Opens the terms page through the app's deeplink router, using the application context.
     */
    public void openTos(View view) {
        final Context context = getApplicationContext();
        String appLangId = getString(R.string.lang);
        // The language is read, but the same terms page opens for every language.
        boolean isEnglish = appLangId.equals("eng");
        DeeplinkRouter.openDeeplink(context, "https://web.example/tos");
    }

    /**
     * val is 1 to make the account private and 0 to make it public. The progress bar is shown
     * first, which both signals work and stops onPrivateToggled from sending a second request.
     */
    private void setPrivateAccount(int val) {
        progressBar.setVisibility(View.VISIBLE);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Volley's method code 1 selects POST, which is why the values from getParams are sent as
        // the request body.
        final int GET_REQUEST_TYPE = 1;
        final String GENERAL_HTTPS_URL = "https://api.example/app/set_private_account_status.php";

        Response.Listener<String> responseListener  = response -> onPrivateResponse(val, response);

        Response.ErrorListener errorListener = error -> {
            // Reverted while the busy flag still blocks the listener.
            privateAccountToggle.setChecked(val != 1);
            onPrivateError(error);
        };

        final String KEY_OWNER = "key_owner";
        final String SESSION_KEY = "session_key";
        final String USER_ID_KEY = "user_id";
        final String PARAMETER_KEY = "param";

        // getParams runs when Volley builds the body, so the session values are read at send time
        // rather than when the request object is created.
        Request<String> stringRequest = new StringRequest(GET_REQUEST_TYPE, GENERAL_HTTPS_URL, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(KEY_OWNER, session.getUserId());
                parameters.put(SESSION_KEY, session.getLoginKey());
                parameters.put(USER_ID_KEY, session.getUserId());
                parameters.put(PARAMETER_KEY, String.valueOf(val));
                return parameters;
            }
        };

        // Sets an initial timeout of 86400000 ms, zero retries and a backoff multiplier of 1, so a
        // failed request is reported once and never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                86400000,
                0,
                1f
        ));

        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object whose "status" is 1; any other status reverts the switch. The revert
     * happens while the progress bar is still visible, so the change listener sees a busy screen
     * and sends nothing; only then is the bar hidden. A parse failure shows a toast but leaves the
     * switch where the user put it.
     */
    private void onPrivateResponse(int val, String response) {
        JSONObject object;
        try {
            object = new JSONObject(response);
            int status = object.getInt("status");
            if (status != 1) {
                if (val == 1) {
                    privateAccountToggle.setChecked(false);
                } else {
                    privateAccountToggle.setChecked(true);
                }
                CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the bar and shows the toast; by this point the caller's error listener has already
     * reverted the switch.
     */
    private void onPrivateError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the same request shape as setPrivateAccount, with val 1 meaning popularity is hidden
     * and 0 meaning it is shown.
     */
    private void setPopularityHidden(int val) {
        progressBar.setVisibility(View.VISIBLE);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        final int GET_REQUEST_TYPE = 1;
        final String GENERAL_HTTPS_URL = "https://api.example/app/set_popularity_hidden.php";

        Response.Listener<String> responseListener  = response -> onPopularityResponse(val, response);

        Response.ErrorListener errorListener = error -> {
            // Reverted while the busy flag still blocks the listener.
            popularityToggle.setChecked(val != 1);
            onPopularityError(error);
        };

        final String KEY_OWNER = "key_owner";
        final String SESSION_KEY = "session_key";
        final String USER_ID_KEY = "user_id";
        final String PARAMETER_KEY = "param";

        Request<String> stringRequest = new StringRequest(GET_REQUEST_TYPE, GENERAL_HTTPS_URL, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(KEY_OWNER, session.getUserId());
                parameters.put(SESSION_KEY, session.getLoginKey());
                parameters.put(USER_ID_KEY, session.getUserId());
                parameters.put(PARAMETER_KEY, String.valueOf(val));
                return parameters;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                86400000,
                0,
                1f
        ));

        requestQueue.add(stringRequest);
    }
    /**
     * Matches onPrivateResponse: for val 1 a failed status unchecks the switch, and for val 0 it
     * checks it, while the progress bar still blocks the listener.
     */
    private void onPopularityResponse(int val, String response) {
        JSONObject object;
        try {
            object = new JSONObject(response);
            int status = object.getInt("status");
            if (status != 1) {
                popularityToggle.setChecked(val != 1);
                CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.GONE);
    }
    private void onPopularityError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * Must run before super.onCreate and setContentView. The dark theme is used if either the
     * saved preference or the app-wide night mode asks for it.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Loads the current values for both switches, using the same POST shape and retry policy as
     * the update calls but with no param field. The progress bar stays visible until showSettings
     * or onLoadError handles the reply, so toggles and back are blocked during the load.
     */
    private void init() {
        progressBar.setVisibility(View.VISIBLE);

        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        final int GET_REQUEST_TYPE = 1;
        final String GENERAL_HTTPS_URL = "https://api.example/app/get_private_account_status.php";

        Response.Listener<String> responseListener  = response -> showSettings(response);

        Response.ErrorListener errorListener = error -> onLoadError(error);

        final String KEY_OWNER = "key_owner";
        final String SESSION_KEY = "session_key";
        final String USER_ID_KEY = "user_id";

        Request<String> stringRequest = new StringRequest(GET_REQUEST_TYPE, GENERAL_HTTPS_URL, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(KEY_OWNER, session.getUserId());
                parameters.put(SESSION_KEY, session.getLoginKey());
                parameters.put(USER_ID_KEY, session.getUserId());
                return parameters;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                86400000,
                0,
                1f
        ));

        requestQueue.add(stringRequest);
    }
    /**
     * The switches are set before their listeners are attached, so loading the server state sends
     * no requests. If parsing fails, the load error path runs and the screen closes.
     */
    private void showSettings(String response) {
        progressBar.setVisibility(View.GONE);
        JSONObject object;
        try {
            ScrollView mainBody = findViewById(R.id.mainBody);
            mainBody.setVisibility(View.VISIBLE);

            object = new JSONObject(response);

            // Only the exact string "1" counts as private. A missing key throws, which takes the
            // catch path and closes the screen.
            privateAccountToggle.setChecked(object.getString("private_account").equals("1"));
            privateAccountToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onPrivateToggled(compoundButton, isChecked));

            // The popularity switch is checked when the server reports "1" for popularity_hidden.
            popularityToggle.setChecked(object.getString("popularity_hidden").equals("1"));
            popularityToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onPopularityToggled(compoundButton, isChecked));
        } catch (JSONException e) {
            e.printStackTrace();
            onLoadError(null);
        }
    }
    /**
     * Also called with null from showSettings when parsing fails, so the error argument may be
     * null and is not read.
     */
    private void onLoadError(VolleyError error) {
        CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        // The progress bar blocks going back, so it is hidden first.
        progressBar.setVisibility(View.GONE);
        onBackPressed();
    }

    /**
     * Ignored while the progress bar shows. This guard is what keeps the programmatic reverts in
     * the response and error paths from sending new requests.
     */
    private void onPrivateToggled(CompoundButton compoundButton, boolean isChecked) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            if (isChecked) {
                setPrivateAccount(1);
            } else {
                setPrivateAccount(0);
            }
        }
    }
    /**
     * Uses the same guard as onPrivateToggled; a checked switch sends val 1.
     */
    private void onPopularityToggled(CompoundButton compoundButton, boolean isChecked) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            if (isChecked) {
                setPopularityHidden(1);
            } else {
                setPopularityHidden(0);
            }
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the progress bar shows, including during the initial load.
        if (progressBar.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_setting_account_privacy);
        // Created before init, because the request parameters read from it.
        session = new UserPrefs(getApplicationContext());

        progressBar = findViewById(R.id.progressBar);
        privateAccountToggle = findViewById(R.id.toggle);
        popularityToggle = findViewById(R.id.toggle2);

        // Runs after the views are found, because it shows the progress bar and its callbacks set
        // the switches.
        init();

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackClick);
    }
}
