/*
 * Screen shown when an app update may be pending. It takes the AppUpdateManager and AppUpdateInfo
 * held by MyApplication, asks the backend for the latest version and its localized texts, and then
 * either shows an update prompt or moves on to MainActivity. The installed version is compared as
 * the fixed number 233. A server-confirmed urgent update hides the skip button and starts an
 * immediate Play update; otherwise a flexible update starts only once the client has been stale
 * for stall_day_count days. Every exit goes through navigateToMain, which finishes this screen and
 * tells MyApplication the update was dismissed, except after an update flow returns.
 */
package com.daltetec.sestyc.Activities.RequestUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.MyApplication;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class RequestUpdateActivity extends AppCompatActivity {

    /**
     * Request codes for the immediate and flexible flows; onActivityResult does not check them and
     * goes to main for any result.
     */
    private static final int UPDATE_REQUEST_CODE = 101;
    private static final int FLEXIBLE_UPDATE_REQUEST_CODE = 102;

    private ProgressBar progressBar;
    private LinearLayout mainContainer;
    private TextView titleView;
    private TextView messageView;
    private TextView startButton;
    private LinearLayout skipButtonContainer;
    private TextView skipButton;

    private MyApplication myApplication;
    private AppUpdateManager updateManager;
    private AppUpdateInfo updateInfo;

    /**
     * Set from the server response; it decides whether the start button runs an immediate update
     * and whether the skip button is hidden.
     */
    private boolean isUrgent = false;
    /**
     * Minimum staleness in days, read from the server, before a non-urgent update starts a
     * flexible flow; it stays 0 if the response never parses.
     */
    private int stallDayCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the inflated views pick up the chosen
        // theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_update);

        // Initialize views
        progressBar = findViewById(R.id.progressBar);
        mainContainer = findViewById(R.id.mainContainer);
        skipButtonContainer = findViewById(R.id.skipButtonContainer);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        startButton = findViewById(R.id.startButton);
        skipButton = findViewById(R.id.skipButton);
        myApplication = (MyApplication) getApplicationContext();
        updateManager = myApplication.getUpdateManager();
        updateInfo = myApplication.getUpdateInfo();

        // Without both objects from MyApplication no update flow can start, so the screen leaves
        // straight away and marks the update dismissed.
        if(updateManager == null || updateInfo == null){
            navigateToMain(false);
        }
        else{
            // Fetch update info
            checkForUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (updateManager != null) {
            // Re-queries the update info on every resume, including the first; startUpdateFlow
            // resumes only an immediate update that is already in progress, for example after the
            // user has left the Play update screen.
            updateManager.getAppUpdateInfo().addOnSuccessListener(this::startUpdateFlow);
        }
    }

    private void checkForUpdate() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/public/android_version.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jResult = new JSONObject(response);
                            int latestVersion = jResult.getInt("latest_version");
                            // 233 stands for the running version here: a latest_version of 240
                            // shows the prompt, while 233 or lower goes straight to main.
                            if (latestVersion > 233) {
                                stallDayCount = jResult.getInt("stall_day_count");
                                mainContainer.setVisibility(View.VISIBLE);

                                int minVersion = jResult.getInt("required_min_version");
                                int maxVersion = jResult.getInt("required_max_version");

                                // The update is urgent only when the server flags it and 233 lies
                                // within the inclusive range from the minimum to the maximum
                                // version; with urgent 1 and a range of 200 to 230, it is not
                                // urgent and skip stays visible.
                                isUrgent = jResult.getInt("urgent") == 1 &&
                                        233 >= minVersion &&
                                        233 <= maxVersion;

                                // Each text is a JSON object keyed by the language code from
                                // R.string.lang; a missing language key throws and falls into the
                                // catch, which leaves for main.
                                titleView.setText(jResult.getJSONObject("update_info").getJSONObject("title").getString(getLanguageCode()));
                                messageView.setText(jResult.getJSONObject("update_info").getJSONObject("message").getString(getLanguageCode()));

                                startButton.setText(jResult.getJSONObject("update_info").getJSONObject("update_button").getString(getLanguageCode()));
                                startButton.setOnClickListener(view -> startUpdateOrSkip());

                                skipButton.setText(jResult.getJSONObject("update_info").getJSONObject("cancel_button").getString(getLanguageCode()));
                                skipButtonContainer.setVisibility(isUrgent ? View.GONE : View.VISIBLE);
                                skipButton.setOnClickListener(view -> navigateToMain(false));

                            } else {
                                navigateToMain(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            navigateToMain(false);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A failed version check does not hold the user here: it hides the
                        // progress bar and continues to main as if there were no update.
                        progressBar.setVisibility(View.GONE);
                        navigateToMain(false);
                    }
                }).send();
    }

    /**
     * Acts only when Play reports a developer-triggered update already in progress, and restarts
     * it as an immediate flow; any other availability does nothing.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                navigateToMain(false);
            }
        }
    }

    /**
     * Start-button handler. Urgent updates go immediate. Otherwise the flexible flow starts only
     * if the staleness is known and at least stallDayCount, so 5 days with a threshold of 3 starts
     * it, while 2 days or an unknown staleness goes to main.
     */
    private void startUpdateOrSkip() {
        if (isUrgent) {
            try {
                updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                navigateToMain(false);
            }
        } else if (updateInfo.clientVersionStalenessDays() != null && updateInfo.clientVersionStalenessDays() >= stallDayCount) {
            try {
                updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.FLEXIBLE, this, FLEXIBLE_UPDATE_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                navigateToMain(false);
            }
        } else {
            navigateToMain(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from either flow, whether accepted or cancelled, goes to main with
        // justUpdated true, so dismissUpdate is skipped.
        navigateToMain(true);
    }

    /**
     * Uses the dark theme if either the user preference or the app-wide default night mode asks
     * for it; otherwise it uses the light no-action-bar theme.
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
     * Calls dismissUpdate only on paths that did not come back from an update flow. It passes an
     * empty "task" extra to MainActivity, and finish removes this screen so back cannot return to
     * it.
     */
    private void navigateToMain(boolean justUpdated) {
        if(justUpdated == false) myApplication.dismissUpdate();

        Intent intent = new Intent(RequestUpdateActivity.this, MainActivity.class);
        intent.putExtra("task", "");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The language code comes from a string resource, so it follows the device locale's resource
     * set.
     */
    private String getLanguageCode(){
        return getString(R.string.lang);
    }

}
