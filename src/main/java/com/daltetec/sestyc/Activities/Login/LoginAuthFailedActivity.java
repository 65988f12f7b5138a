/*
 * Runs a six-field code check shown after a failed login authentication. On creation it posts the
 * user name, FCM token, a seconds timestamp and "abc" (Base64 of token plus timestamp) to an init
 * endpoint. A result of 1 reveals the form with the returned email and starts the countdown that
 * unlocks a resend link; any other result, parse failure or network error closes the screen. Every
 * field's text watcher calls focusOrSubmitCode, which moves focus to the first empty field and
 * posts the joined code once all six are filled. The progress bar's visibility doubles as the
 * in-flight flag that blocks a second submission.
 */
package com.daltetec.sestyc.Activities.Login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.daltetec.sestyc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class LoginAuthFailedActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Their texts are joined in order 1 to 6 by getVerificationCode, and each has a watcher that
     * drives focus movement and auto-submission.
     */
    EditText codeInput1, codeInput2, codeInput3, codeInput4, codeInput5, codeInput6;
    TextView messageText, resendEmailTitle, resendEmailButton;
    LinearLayout mainContainer;
    ProgressBar progressBar;

    /**
     * Taken from the launching intent's "user_name" extra and sent as "user_name" in every
     * request.
     */
    String userName;

    /**
     * Created lazily by whichever request runs first, then reused by init, resend and submit.
     */
    com.android.volley.RequestQueue requestQueue;

    /**
     * A java.util.Timer cannot be scheduled again once cancelled, so startResendCountdown works
     * only while the countdown has not yet reached 0.
     */
    final Timer countdownTimer = new Timer();
    /**
     * Seconds left before resend is offered; updateResendButton reads it and the timer task lowers
     * it on the UI thread.
     */
    int resendCountdown = 60;

    /**
     * Expects JSON with an integer "result" and, when it is 1, a string "email"; a missing key
     * throws JSONException and takes the closing path.
     */
    private void handleAuthInitResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("result") == 1) {
                String email = json.getString("email");
                messageText.setText(getString(R.string.login_failed_auth_message) + " " + email);

                mainContainer.setVisibility(View.VISIBLE);
                // On a fresh screen every field is empty, so this just focuses the first field.
                focusOrSubmitCode();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // Shows 60 and then drops to 59 before the timer starts, so the first tick one
                // second later shows 59 and the count keeps pace with real seconds.
                updateResendButton();
                resendCountdown--;
                startResendCountdown();
            } else {
                onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * Network failures and timeouts close the screen just like a rejected init.
     */
    private void handleAuthInitError(com.android.volley.VolleyError error) {
        progressBar.setVisibility(View.GONE);
        onBackPressed();
    }

    /**
     * A result of 1 hides both the resend title and button; this screen offers no way to show them
     * again.
     */
    private void handleResendResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("result") == 1) {
                resendEmailButton.setVisibility(View.GONE);
                resendEmailTitle.setVisibility(View.GONE);
                focusOrSubmitCode();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // The countdown is already 0 here, so this only resets the text and listener of
                // the now hidden button.
                updateResendButton();
            } else {
                // sendResendRequest disabled clicks, so every failure path turns them back on to
                // allow another try.
                resendEmailButton.setClickable(true);
                CustomToast2.makeToast(this, getString(R.string.login_failed_auth_resend_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resendEmailButton.setClickable(true);
            CustomToast2.makeToast(this, getString(R.string.login_failed_auth_resend_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleResendError(com.android.volley.VolleyError error) {
        progressBar.setVisibility(View.GONE);
        resendEmailButton.setClickable(true);
        CustomToast2.makeToast(this, getString(R.string.login_failed_auth_resend_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * A result of 1 ends the screen as verified; anything else is treated as a wrong code.
     */
    private void handleResetResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("result") == 1) {
                finishVerified();
            } else {
                // The progress bar is hidden before clearing, and field 1 is cleared first, so its
                // watcher focuses field 1 instead of submitting again.
                clearCodeInputs();
                CustomToast2.makeToast(this, getString(R.string.login_failed_auth_wrong_code), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clearCodeInputs();
            CustomToast2.makeToast(this, getString(R.string.login_failed_auth_wrong_code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network failures get the same wrong-code handling, which lets the user type the code again.
     */
    private void handleResetError(com.android.volley.VolleyError error) {
        progressBar.setVisibility(View.GONE);
        clearCodeInputs();
        CustomToast2.makeToast(this, getString(R.string.login_failed_auth_wrong_code), Toast.LENGTH_SHORT).show();
    }

    // Focuses the first empty code field; submits the code once all six are filled.
    private void focusOrSubmitCode() {
        // Fields are checked in order, e.g. with 1, 2 and 4 filled and 3 empty, focus goes to 3.
        // Submission needs all six non-empty and the progress bar not visible, so nothing is
        // posted again while a request is pending.
        if (codeInput1.getText().toString().length() == 0) codeInput1.requestFocus();
        else if (codeInput2.getText().toString().length() == 0) codeInput2.requestFocus();
        else if (codeInput3.getText().toString().length() == 0) codeInput3.requestFocus();
        else if (codeInput4.getText().toString().length() == 0) codeInput4.requestFocus();
        else if (codeInput5.getText().toString().length() == 0) codeInput5.requestFocus();
        else if (codeInput6.getText().toString().length() == 0) codeInput6.requestFocus();
        else if (progressBar.getVisibility() != View.VISIBLE) submitVerificationCode();
    }

    /**
     * Clicks stay off until handleResendResponse hides the button or a failure turns them back on.
     */
    private void sendResendRequest() {
        resendEmailButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        final String timeStamp = getCurrentTimeStamp();
        // The timestamp is computed once so that "time_stamp" and the value encoded into "abc"
        // match.
        final String abcValue = Base64Utils.encodeBase64(userPrefs.getFcmToken() + timeStamp);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        StringRequest request = new StringRequest(Request.Method.POST, "https://social.example/api/login_failed_auth_resend.php",
                this::handleResendResponse,
                this::handleResendError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", userName);
                map.put("fcm_id", userPrefs.getFcmToken());
                map.put("time_stamp", timeStamp);
                map.put("abc", abcValue);
                return map;
            }
        };

        // Timeout of 86400000 ms (24 hours), 0 retries, multiplier 1: one attempt that waits up to
        // a day.
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
        requestQueue.add(request);
    }

    private void applyStatusBarStyle() {
        // The light-status-bar flag exists from API 23 (M); it gives dark icons on the white bar,
        // so older versions get a gray bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorGray));
        }
    }


    private void startResendCountdown() {
        // First tick after 1000 ms, then every 1000 ms on the timer's own thread; runOnUiThread
        // moves the view update and counter change onto the UI thread.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                runOnUiThread(() -> {
                    updateResendButton();
                    // At 0, updateResendButton has just shown the resend text and attached the
                    // listener, so the timer is cancelled.
                    if (resendCountdown > 0) {
                        resendCountdown--;
                    } else {
                        countdownTimer.cancel();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Showing the progress bar first is what makes focusOrSubmitCode skip submitting while this
     * request is in flight.
     */
    private void submitVerificationCode() {
        progressBar.setVisibility(View.VISIBLE);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        final String timeStamp = getCurrentTimeStamp();
        final String abcValue = Base64Utils.encodeBase64(userPrefs.getFcmToken() + timeStamp);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        StringRequest request = new StringRequest(Request.Method.POST, "https://social.example/api/login_failed_auth_reset.php",
                this::handleResetResponse,
                this::handleResetError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", userName);
                map.put("fcm_id", userPrefs.getFcmToken());
                map.put("time_stamp", timeStamp);
                map.put("abc", abcValue);
                // The code is read when Volley builds the body, not when this method runs.
                map.put("verification_code", getVerificationCode());
                return map;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
        requestQueue.add(request);
    }

    /**
     * Called once from onCreate; its response decides whether the form appears or the screen
     * closes.
     */
    private void init() {
        progressBar.setVisibility(View.VISIBLE);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        final String timeStamp = getCurrentTimeStamp();
        final String abcValue = Base64Utils.encodeBase64(userPrefs.getFcmToken() + timeStamp);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        StringRequest request = new StringRequest(Request.Method.POST, "https://social.example/api/login_failed_auth_init.php",
                this::handleAuthInitResponse,
                this::handleAuthInitError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", userName);
                map.put("fcm_id", userPrefs.getFcmToken());
                map.put("time_stamp", timeStamp);
                map.put("abc", abcValue);
                return map;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
        requestQueue.add(request);
    }

    /**
     * The result must be set before onBackPressed finishes the activity so the caller receives
     * RESULT_OK with "verified" true.
     */
    private void finishVerified() {
        Intent data = new Intent();
        data.putExtra("verified", true);
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    /**
     * Each setText fires that field's watcher, which calls focusOrSubmitCode again.
     */
    private void clearCodeInputs() {
        codeInput1.setText("");
        codeInput2.setText("");
        codeInput3.setText("");
        codeInput4.setText("");
        codeInput5.setText("");
        codeInput6.setText("");
    }

    /**
     * While the count is above 0 the label reads prefix, count and suffix, e.g. prefix 42 suffix;
     * only at 0 does a click listener get attached.
     */
    @SuppressLint("SetTextI18n")
    private void updateResendButton() {
        if (resendCountdown > 0) {
            resendEmailButton.setText(getString(R.string.login_failed_auth_resend_1) + " " + resendCountdown + " " + getString(R.string.login_failed_auth_resend_2));
        } else {
            resendEmailButton.setText(getString(R.string.login_failed_auth_resend));
            resendEmailButton.setOnClickListener(this::onResendClicked);
        }
    }

    /**
     * No length check is made here; focusOrSubmitCode only guarantees that no field is empty.
     */
    private String getVerificationCode() {
        return codeInput1.getText().toString() + codeInput2.getText().toString() + codeInput3.getText().toString() +
               codeInput4.getText().toString() + codeInput5.getText().toString() + codeInput6.getText().toString();
    }

    /**
     * Unix time in whole seconds, e.g. 12345678 ms becomes "12345".
     */
    private String getCurrentTimeStamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    private void onResendClicked(View view) {
        sendResendRequest();
    }


    /**
     * Closes with a slide-down animation; verified, rejected and failed paths all leave through
     * here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_auth_failed);
        applyStatusBarStyle();

        userName = getIntent().getStringExtra("user_name");

        codeInput1 = findViewById(R.id.input1);
        codeInput2 = findViewById(R.id.input2);
        codeInput3 = findViewById(R.id.input3);
        codeInput4 = findViewById(R.id.input4);
        codeInput5 = findViewById(R.id.input5);
        codeInput6 = findViewById(R.id.input6);
        messageText = findViewById(R.id.message);
        resendEmailTitle = findViewById(R.id.resendEmailTitle);
        resendEmailButton = findViewById(R.id.resendEmail);
        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);

        // The watchers ignore which field changed; each one re-runs the same focus-or-submit scan
        // over all six fields.
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void afterTextChanged(final Editable s) { focusOrSubmitCode(); }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void afterTextChanged(final Editable s) { focusOrSubmitCode(); }
        });
        codeInput3.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void afterTextChanged(final Editable s) { focusOrSubmitCode(); }
        });
        codeInput4.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void afterTextChanged(final Editable s) { focusOrSubmitCode(); }
        });
        codeInput5.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void afterTextChanged(final Editable s) { focusOrSubmitCode(); }
        });
        codeInput6.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            @Override public void afterTextChanged(final Editable s) { focusOrSubmitCode(); }
        });

        // Runs after all views are bound, since the response handlers use them.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs just after onCreate, before init answers, and when the screen returns; it
        // refocuses the first empty field and forces the keyboard.
        focusOrSubmitCode();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
