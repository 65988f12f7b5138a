/*
 * Lets a content creator submit bank details for a withdrawal. On creation it posts a signed
 * request to check whether a withdrawal can start. A result of 1 reveals the form and attaches
 * text watchers, any other result shows the pending-payment notice, and a parse or network failure
 * shows the unstable-connection notice. Each edit re-evaluates the send button. Sending serializes
 * the three fields into a JSON array and posts it in a second signed request. Both requests share
 * one Volley queue, created in onCreate and stopped in onDestroy.
 */
package com.daltetec.sestyc.Activities.ContentCreator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Services.RequestSigner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentCreatorWithdrawActivity extends AppCompatActivity {

    /**
     * Created while the activity object is constructed; both requests use it for the user id,
     * session key and signing key.
     */
    final SessionManager sessionManager = new SessionManager(this);
    TextView bankNameInput, bankAccountNumberInput, bankAccountHolderName, sendButton;
    RelativeLayout sendButtonContainer;
    ProgressBar progressBar;
    ScrollView mainBody;
    /**
     * Created in onCreate before loadWithdrawInit runs, so loadWithdrawInit and submitWithdrawal
     * rely on it being non-null.
     */
    private RequestQueue requestQueue;

    // Dark theme when enabled in the app or by the default night mode.
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);

        if (sessionManager.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
            return;
        }

        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
            return;
        }
        setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_creator_withdraw);

        progressBar = findViewById(R.id.progressBar);
        bankNameInput = findViewById(R.id.bankNameInput);
        bankAccountNumberInput = findViewById(R.id.bankAccountNumberInput);
        bankAccountHolderName = findViewById(R.id.bankAccountHolderName);
        sendButton = findViewById(R.id.sendButton);
        sendButtonContainer = findViewById(R.id.sendButtonContainer);
        mainBody = findViewById(R.id.mainBody);

        // Must exist before loadWithdrawInit, which adds its request to this queue at once.
        requestQueue = Volley.newRequestQueue(this);

        loadWithdrawInit();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity goes away; the null check covers a
        // destroy before onCreate assigned it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Gates the form: it stays hidden until the server answers with result 1. Only then are the
     * text watchers, and through them the send button, wired up.
     */
    private void loadWithdrawInit() {
        progressBar.setVisibility(View.VISIBLE);

        // The timestamp and signature are computed once here and captured by getParams, so the
        // body carries the values from when this call was made.
        final String timeStamp = RequestSigner.getTimeStamp();
        final String signature = RequestSigner.sign(timeStamp, sessionManager.getSignatureKey(), sessionManager.getUserId());

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://backend.example/api/content_creator_withdraw_init.php",
                response -> {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // getInt throws JSONException if "result" is missing or not numeric, which
                        // lands in the catch and shows the unstable-connection notice.
                        if (jsonObject.getInt("result") == 1) {
                            mainBody.setVisibility(View.VISIBLE);
                            addTextWatchers();
                            return;
                        }

                        // Any other result, for example 0, shows the pending-payment notice and
                        // leaves the form hidden.
                        TextView paymentStatus = findViewById(R.id.paymentPending);
                        paymentStatus.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        TextView unstableConnection = findViewById(R.id.unstableConnection);
                        unstableConnection.setVisibility(View.VISIBLE);
                    }

                }, error -> {
            progressBar.setVisibility(View.GONE);
            TextView unstableConnection = findViewById(R.id.unstableConnection);
            unstableConnection.setVisibility(View.VISIBLE);
        }) {
            // Volley sends this map as a form-encoded POST body; key_owner and user_id both carry
            // the user id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }


    /**
     * The array holds bank name, account number and holder name in that order, without keys.
     * Inputs "X", "12345" and "Y" become ["X","12345","Y"], so only position identifies each
     * value.
     */
    private void submitBankDetails() {
        ArrayList<String> dataPayload = new ArrayList<>();
        dataPayload.add(bankNameInput.getText().toString());
        dataPayload.add(bankAccountNumberInput.getText().toString());
        dataPayload.add(bankAccountHolderName.getText().toString());

        Gson gson = new Gson();
        String dataPayloadJson = gson.toJson(dataPayload);

        submitWithdrawal(dataPayloadJson);
    }


    /**
     * On result 1 the form is hidden and the pending notice is shown, so the user cannot send
     * again from this screen. Any other outcome, including a parse or network failure, keeps the
     * form visible with a toast, so the user can retry.
     */
    private void submitWithdrawal(final String dataPayload) {
        progressBar.setVisibility(View.VISIBLE);

        final String timeStamp = RequestSigner.getTimeStamp();
        final String signature = RequestSigner.sign(timeStamp, sessionManager.getSignatureKey(), sessionManager.getUserId());

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://backend.example/api/content_creator_withdraw.php",
                response -> {

                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getInt("result") == 1) {
                            TextView paymentPending = findViewById(R.id.paymentPending);
                            mainBody.setVisibility(View.GONE);
                            paymentPending.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }

                }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                // The JSON string goes through TextFormatter.encode before it is added to the form
                // body.
                params.put("data_payload", TextFormatter.encode(dataPayload));
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }


    /**
     * Registered only after a successful init check. Each of the three watchers calls
     * updateSendButton after every edit, so the button state follows the current contents of all
     * fields.
     */
    private void addTextWatchers() {

        bankNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        bankAccountNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        bankAccountHolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
    }


    /**
     * All three fields must be non-empty, and whitespace counts as content, so " " passes. When
     * they pass, each edit attaches a fresh click listener that replaces the earlier one.
     */
    private void updateSendButton() {

        if (bankNameInput.getText().toString().length() > 0
                && bankAccountNumberInput.getText().toString().length() > 0
                && bankAccountHolderName.getText().toString().length() > 0) {

            sendButtonContainer.setAlpha(1.0f);
            sendButton.setOnClickListener(v -> {
                submitBankDetails();
            });

        } else {
            sendButtonContainer.setAlpha(0.5f);
            sendButton.setClickable(false);
        }
    }
}
