/*
 * Fills a progress bar in timed steps, then posts the user name to a password-recovery endpoint
 * and reports the outcome through the static dialogHelper before closing. A single-thread
 * scheduler calls advanceProgress 50 ms after each run ends, raising the bar by 5 per step; once
 * progress passes 100 the task is cancelled and the request sent. Back presses are ignored until
 * passwordReset becomes true. setDialogHelper must be called before a response arrives, because
 * both handlers call the helper.
 */
package com.daltetec.sestyc.Activities.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import app.util.StatusBarHelper;

import com.android.volley.Request;
import com.daltetec.sestyc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import listener.NearbyPeopleList;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ResetPasswordDeliveredActivity extends androidx.appcompat.app.AppCompatActivity {
    private String userName;
    private ProgressBar progressBar;

    /**
     * Set on the main thread in startProgress and read in stopProgress on the scheduler thread,
     * hence volatile.
     */
    private volatile ScheduledFuture<?> progressTask;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private int progress = 0;
    /**
     * Gates onBackPressed; it is set before the request is sent, so back works while the request
     * is pending.
     */
    private boolean passwordReset = false;

    /**
     * Static, so the helper set through setDialogHelper is shared by every instance.
     */
    private static NearbyPeopleList dialogHelper;

    public static Intent createIntent(Context context, String userName) {
        Intent intent = new Intent(context, ResetPasswordDeliveredActivity.class);
        intent.putExtra("user_name", userName);
        return intent;
    }

    private void handleRecoverResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing "success" key throws JSONException and takes the failure path.
            int success = json.getInt("success");
            if (success == 1) {
                passwordReset = true;
                dialogHelper.onPasswordResetSent();
                onBackPressed();
            } else {
                dialogHelper.onPasswordResetFailed();
                onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialogHelper.onPasswordResetFailed();
            onBackPressed();
        }
    }

    private void handleRecoverError(com.android.volley.VolleyError error) {
        dialogHelper.onPasswordResetFailed();
        onBackPressed();
    }

    // Fills the bar step by step; once full, stops the timer and sends the recover request.
    private void advanceProgress() {
        // Trace: 0, 5, …, 100 takes 20 steps; at 100 the test still passes and progress becomes
        // 105; the 22nd call, about 1.1 s in, sends the request.
        if (progress <= 100) {
            progress += 5;
            progressBar.setProgress(progress);
        } else {
            passwordReset = true;
            // The task cancels itself here, but the current run still continues into
            // sendRecoverRequest.
            stopProgress();
            sendRecoverRequest();
        }
    }

    private void sendRecoverRequest() {
        // A new queue is made for each call, using the application context.
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        StringRequest request = new StringRequest(Request.Method.POST, "https://social.example/api/recover_password_script_new.php",
                this::handleRecoverResponse,
                this::handleRecoverError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", userName);
                return map;
            }
        };

        // One attempt with a 24-hour timeout (86400000 ms, no retries).
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
        requestQueue.add(request);
    }

    public static void setDialogHelper(NearbyPeopleList helper) {
        dialogHelper = helper;
    }

    @Override
    public void onBackPressed() {
        // Before the bar fills, back presses are swallowed.
        if (passwordReset) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_delivered);

        userName = getIntent().getStringExtra("user_name");
        progressBar = findViewById(R.id.progressBar);

        startProgress();
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed before the bar fills, shutdownNow stops the periodic task,
        // so no request is sent.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Only one start is allowed; a second call throws because progressTask is already set.
     */
    public void startProgress() {
        if (progressTask == null) {
            progressTask = scheduler.scheduleWithFixedDelay(this::advanceProgress, 0, 50, TimeUnit.MILLISECONDS);
        } else {
            throw new RuntimeException("Already started");
        }
    }

    /**
     * Requires startProgress to have run, since progressTask must be non-null; after shutdown the
     * scheduler accepts no new tasks.
     */
    public void stopProgress() {
        progressTask.cancel(true);
        scheduler.shutdown();
    }
}
