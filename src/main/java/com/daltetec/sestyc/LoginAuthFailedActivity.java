/*
 * Runs a failed-login verification screen. On open it posts the user name, FCM id, a timestamp and
 * a hash of the id and timestamp to an init endpoint. On result 1 it shows the email the code went
 * to and reveals six input fields; on any other result it closes. Each edit runs checkCodeInputs,
 * which focuses the first empty field or, once all six are filled, posts the joined code for
 * verification. Success hands "verified" = true back to the caller; failure clears the fields. A
 * Timer counts secondsRemaining down once a second before the resend button becomes active.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuthFailedActivity extends AppCompatActivity {

    TextView messageText, resendEmailButton, resendEmailTitle;
    LinearLayout mainContainer;

    EditText inputField1, inputField2, inputField3, inputField4, inputField5, inputField6;
    ProgressBar progressBar;

    String userName;

    // Timer for resend code resend button
    final Timer timer = new Timer();
    /**
     * Shared by the timer task and updateResendButton; it is only read and changed inside
     * runOnUiThread or other UI-thread code.
     */
    int secondsRemaining = 60;

    public LoginAuthFailedActivity() {
    }

    /**
     * Focuses the first empty field in order 1 to 6. For example, with fields 1 to 3 filled and 4
     * empty, field 4 gets focus. Verification starts only when all six are non-empty.
     */
    private void checkCodeInputs() {
        if (inputField1.getText().toString().length() == 0) {
            inputField1.requestFocus();
        } else if (inputField2.getText().toString().length() == 0) {
            inputField2.requestFocus();
        } else if (inputField3.getText().toString().length() == 0) {
            inputField3.requestFocus();
        } else if (inputField4.getText().toString().length() == 0) {
            inputField4.requestFocus();
        } else if (inputField5.getText().toString().length() == 0) {
            inputField5.requestFocus();
        } else if (inputField6.getText().toString().length() == 0) {
            inputField6.requestFocus();
        } else {
            // The visible progress bar marks a request in flight, so further text changes while
            // one is pending do not send a second verification.
            if (!(progressBar.getVisibility() == View.VISIBLE)) {
                verifyCode();
            }
        }
    }

    private void resendCode() {
        // The button stays unclickable until the request fails; on success it is hidden instead.
        resendEmailButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);

        SessionManager session = new SessionManager(this);
        String tempTimestamp = getTimeStamp();
        // The hash input is the FCM id concatenated with the same timestamp sent as time_stamp, so
        // both must come from this one getTimeStamp call.
        String tempStamp = TextFormatter.hash(session.getFcmId() + tempTimestamp);

        // Each call builds its own queue, which no other request shares.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequestPost = new StringRequest(Request.Method.POST, "https://social-app.example/app/login_failed_auth_resend.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonResult = new JSONObject(response);
                int result = jsonResult.getInt("result");
                // Result 1 hides the resend controls, refocuses the first empty field and brings
                // up the keyboard.
                if (result == 1) {
                    resendEmailButton.setVisibility(View.GONE);
                    resendEmailTitle.setVisibility(View.GONE);
                    checkCodeInputs();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    updateResendButton();

                } else {
                    resendEmailButton.setClickable(true);
                    // A non-1 result, malformed JSON and a network error all re-enable the button
                    // and show the same toast.
                    Toast.makeText(this, getString(R.string.login_failed_auth_resend_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resendEmailButton.setClickable(true);
                Toast.makeText(this, getString(R.string.login_failed_auth_resend_failed), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            resendEmailButton.setClickable(true);
            Toast.makeText(this, getString(R.string.login_failed_auth_resend_failed), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("fcm_id", session.getFcmId());
                params.put("time_stamp", tempTimestamp);
                params.put("abc", tempStamp);
                return params;
            }
        };

        // A timeout of 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours) with 0 retries: the request
        // is sent once and waits up to a day before the error callback. The 1.0 backoff multiplier
        // has no effect with zero retries.
        stringRequestPost.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 60 * 24, 0, 1.0f));
        queue.add(stringRequestPost);
    }

    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Set status bar icons to dark for Android 6.0 (API level 23) and above
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            // Set status bar color to a specific color for lower API levels
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
        }
    }

    /**
     * The first tick comes after 1 s and then every 1 s. Each tick updates the label and then
     * decrements. After requestAuthInit leaves secondsRemaining at 59, tick 1 shows 59, tick 59
     * shows 1 and sets 0, and tick 60 switches to the resend label and cancels the timer.
     */
    private void startCountdown() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                runOnUiThread(() -> {
                    updateResendButton();
                    if (secondsRemaining > 0) {
                        --secondsRemaining;
                    } else {
                        timer.cancel();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Every exit goes through here, including returnVerified and the failure paths of
     * requestAuthInit, so each one slides the screen out downward.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    private void verifyCode() {
        progressBar.setVisibility(View.VISIBLE);

        SessionManager session = new SessionManager(this);
        String tempTimestamp = getTimeStamp();
        String tempStamp = TextFormatter.hash(session.getFcmId() + tempTimestamp);

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequestPost = new StringRequest(Request.Method.POST, "https://social-app.example/app/login_failed_auth_reset.php", response -> {
            progressBar.setVisibility(View.GONE);
            // This queue belongs only to this request, so it is stopped as soon as either callback
            // runs.
            queue.stop();
            try {
                JSONObject jsonResult = new JSONObject(response);
                int result = jsonResult.getInt("result");

                // Result 1 ends the screen as verified. Any other result, bad JSON or a network
                // error clears the six fields for a new attempt.
                if (result == 1) {
                    returnVerified();
                } else {
                    clearInputs();
                    Toast.makeText(LoginAuthFailedActivity.this, getString(R.string.login_failed_auth_wrong_code), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clearInputs();
                Toast.makeText(LoginAuthFailedActivity.this, getString(R.string.login_failed_auth_wrong_code), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            queue.stop();
            clearInputs();
            Toast.makeText(LoginAuthFailedActivity.this, getString(R.string.login_failed_auth_wrong_code), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("fcm_id", session.getFcmId());
                params.put("time_stamp", tempTimestamp);
                params.put("abc", tempStamp);
                params.put("verification_code", getEnteredCode());
                return params;
            }
        };

        stringRequestPost.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 60 * 24, 0, 1.0f));
        queue.add(stringRequestPost);
    }

    private void returnVerified() {
        // The result is set before onBackPressed finishes the activity, so the caller receives
        // RESULT_OK with "verified" = true.
        Intent intent = new Intent();
        intent.putExtra("verified", true);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Each setText fires that field's watcher and so calls checkCodeInputs, which ends with field
     * 1 empty and focused.
     */
    private void clearInputs() {
        inputField1.setText("");
        inputField2.setText("");
        inputField3.setText("");
        inputField4.setText("");
        inputField5.setText("");
        inputField6.setText("");
    }

    @SuppressLint("SetTextI18n")
    private void updateResendButton() {
        if (secondsRemaining > 0) {
            resendEmailButton.setText(getString(R.string.login_failed_auth_resend_1) + " " + secondsRemaining + " " + getString(R.string.login_failed_auth_resend_2));
        } else {
            resendEmailButton.setText(getString(R.string.login_failed_auth_resend));
            resendEmailButton.setOnClickListener(v -> resendCode());
        }
    }

    /**
     * Joins the fields in order 1 to 6. The only check is the non-empty test in checkCodeInputs;
     * length and character type are not checked.
     */
    private String getEnteredCode() {
        return inputField1.getText().toString() +
                inputField2.getText().toString() +
                inputField3.getText().toString() +
                inputField4.getText().toString() +
                inputField5.getText().toString() +
                inputField6.getText().toString();
    }

    /**
     * Unix time in whole seconds. For example, 12,345,678 ms becomes "12345", because integer
     * division drops the remainder.
     */
    private String getTimeStamp() {
        long currentTime = System.currentTimeMillis();

        // Convert milliseconds to seconds
        long timestampInSeconds = currentTime / 1000;

        // Convert timestamp to string representation
        return Long.toString(timestampInSeconds);
    }

    private void requestAuthInit() {
        // The progress bar also blocks checkCodeInputs from verifying while this request is
        // pending.
        progressBar.setVisibility(View.VISIBLE);

        SessionManager session = new SessionManager(this);
        String tempTimestamp = getTimeStamp();
        String tempStamp = TextFormatter.hash(session.getFcmId() + tempTimestamp);

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequestPost = new StringRequest(Request.Method.POST, "https://social-app.example/app/login_failed_auth_init.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonResult = new JSONObject(response);
                int result = jsonResult.getInt("result");

                if (result == 1) {
                    String email = jsonResult.getString("email");
                    messageText.setText(getString(R.string.login_failed_auth_message) + " " + email);
                    mainContainer.setVisibility(View.VISIBLE);
                    // Focuses field 1, since all fields start empty, and then forces the keyboard
                    // open.
                    checkCodeInputs();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // Setup resend email button
                    updateResendButton();
                    // The label already shows 60, so the value drops to 59 here and the first
                    // timer tick shows 59 instead of repeating 60.
                    --secondsRemaining;
                    startCountdown();
                } else {
                    // Any failure closes the screen without calling setResult, so the caller gets
                    // the default RESULT_CANCELED.
                    onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onBackPressed();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            onBackPressed();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("fcm_id", session.getFcmId());
                params.put("time_stamp", tempTimestamp);
                params.put("abc", tempStamp);
                return params;
            }
        };

        stringRequestPost.setRetryPolicy(new DefaultRetryPolicy(1000 * 60 * 60 * 24, 0, 1.0f));
        queue.add(stringRequestPost);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_auth_failed);
        applyStatusBarColor();

        Intent intent = getIntent();
        // The same user name is sent by the init, resend and verify requests.
        userName = intent.getStringExtra("user_name");

        inputField1 = findViewById(R.id.input1);
        inputField2 = findViewById(R.id.input2);
        inputField3 = findViewById(R.id.input3);
        inputField4 = findViewById(R.id.input4);
        inputField5 = findViewById(R.id.input5);
        inputField6 = findViewById(R.id.input6);
        messageText = findViewById(R.id.message);
        resendEmailTitle = findViewById(R.id.resendEmailTitle);
        resendEmailButton = findViewById(R.id.resendEmail);
        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);

        // Setup listener for email verification textfields
        inputField1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCodeInputs();
            }
        });
        inputField2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCodeInputs();
            }
        });
        inputField3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCodeInputs();
            }
        });
        inputField4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCodeInputs();
            }
        });
        inputField5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCodeInputs();
            }
        });
        inputField6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCodeInputs();
            }
        });

        // The code fields stay hidden inside mainContainer until this request returns result 1.
        requestAuthInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, before the init response arrives, and again each
        // time the screen returns to the foreground.
        checkCodeInputs();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks so they do not update views after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
