/*
 * Loads the user's content-creator status from the backend once on creation and shows one of four
 * states: a creator dashboard, a prompt to register, a message that registration is under way, or
 * a feature-unavailable notice. The request is signed through RequestSigner with a timestamp, the
 * session signing key and the user id, and both the timestamp and the signature go with the
 * session credentials. Server-supplied texts come as "_eng" and "_ind" variants, chosen by whether
 * R.string.lang equals "eng". The progress bar is hidden in both the response and the error
 * callback.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.ContentCreator.ContentCreatorPaymentActivity;
import com.daltetec.sestyc.Activities.ContentCreator.RegisterContentCreatorActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Services.RequestSigner;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingContentCreator extends AppCompatActivity {

    /**
     * Assigned in onCreate before loadContentCreatorStatus runs, since both callbacks hide it.
     */
    ProgressBar progressBar;

    final SessionManager userSession = new SessionManager(this);

    private void loadContentCreatorStatus() {
        // The timestamp and signature are computed once and captured as finals, so getParams sends
        // the same pair the signature was built from.
        final String timeStamp = RequestSigner.getTimeStamp();
        final String signature = RequestSigner.sign(timeStamp, userSession.getSigningKey(), userSession.getUserId());
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        com.android.volley.Request<String> request = new StringRequest(Request.Method.POST, "https://app-backend.example/app/content_creator_init.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);

                // A feature_enabled value other than 1 shows the unavailable text. If it is 1,
                // is_content_creator equal to 1 selects the dashboard; otherwise the registering
                // flag picks between the two not-a-creator layouts.
                if (jsonObject.getInt("feature_enabled") == 1) {
                    if (jsonObject.getInt("is_content_creator") == 1) {
                        ScrollView contentCreatorContainer = findViewById(R.id.contentCreatorContainer);
                        contentCreatorContainer.setVisibility(View.VISIBLE);

                        ImageView displayPicture = findViewById(R.id.displayPicture);
                        TextView
                        displayFullName = findViewById(R.id.displayFullName),
                        displayContentUploaded = findViewById(R.id.displayContentUploaded),
                        displayEarning = findViewById(R.id.displayEarning);

                        // The image address is built from the session's profile picture name, and
                        // the placeholder stays until Picasso finishes loading it.
                        Picasso.with(this).load("https://app-backend.example/app/display_picture/" + userSession.getProfilePicture()).placeholder(R.drawable.loading_image).into(displayPicture);
                        displayFullName.setText(jsonObject.getString("full_name"));
                        displayContentUploaded.setText(String.valueOf(jsonObject.getInt("uploaded_content")) + " " + getString(R.string.posts));
                        // An earning of zero or less shows the no_earning text. A positive amount
                        // is formatted as currency for Locale("in", "ID").
                        if (jsonObject.getInt("earning") > 0) {
                            displayEarning.setText(NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(jsonObject.getInt("earning")));
                        }
                        else {
                            displayEarning.setText(getString(R.string.no_earning));
                        }

                        TextView earningDetailButton = findViewById(R.id.earningDetailButton);

                        // Reads from the captured jsonObject when tapped. If a key is missing, the
                        // exception is logged and the payment screen still opens with only the
                        // extras added before the failure.
                        earningDetailButton.setOnClickListener(v -> {
                            Intent gotoPayment = new Intent(SettingContentCreator.this, ContentCreatorPaymentActivity.class);
                            try {
                                gotoPayment.putExtra("current_earning", jsonObject.getInt("earning"));
                                if (getString(R.string.lang).equals("eng")) {
                                    gotoPayment.putExtra("payment_message", jsonObject.getString("payment_message_eng"));
                                }
                                else {
                                    gotoPayment.putExtra("payment_message", jsonObject.getString("payment_message_ind"));
                                }
                                gotoPayment.putExtra("threshold", jsonObject.getInt("payment_threshold"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(gotoPayment);
                        });

                    }
                    else {
                        // A value of 0 shows the server's message and a register button. Any other
                        // value shows the registration message and hides the button container, so
                        // no second registration can be started here.
                        if (jsonObject.getInt("is_content_creator_registering") == 0) {
                            LinearLayout notContentCreatorContainer = findViewById(R.id.notContentCreatorContainer);
                            TextView
                                    notContentCreatorButton = findViewById(R.id.notContentCreatorButton),
                                    notContentCreatorMessage = findViewById(R.id.notContentCreatorMessage);

                            if (getString(R.string.lang).equals("eng")) {
                                notContentCreatorMessage.setText(jsonObject.getString("not_content_creator_message_eng"));
                            }
                            else {
                                notContentCreatorMessage.setText(jsonObject.getString("not_content_creator_message_ind"));
                            }

                            notContentCreatorContainer.setVisibility(View.VISIBLE);

                            notContentCreatorButton.setOnClickListener(v -> {
                                Intent gotoRegisterContentCreator = new Intent(SettingContentCreator.this, RegisterContentCreatorActivity.class);
                                startActivity(gotoRegisterContentCreator);
                            });
                        }
                        else {
                            LinearLayout notContentCreatorContainer = findViewById(R.id.notContentCreatorContainer);
                            RelativeLayout notContentCreatorButtonContainer = findViewById(R.id.notContentCreatorButtonContainer);
                            TextView notContentCreatorMessage = findViewById(R.id.notContentCreatorMessage);

                            if (getString(R.string.lang).equals("eng")) {
                                notContentCreatorMessage.setText(jsonObject.getString("register_message_eng"));
                            }
                            else {
                                notContentCreatorMessage.setText(jsonObject.getString("register_message_ind"));
                            }

                            notContentCreatorButtonContainer.setVisibility(View.GONE);
                            notContentCreatorContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {
                    TextView featureNotAvailable = findViewById(R.id.featureNotAvailable);
                    if (getString(R.string.lang).equals("eng")) {
                        featureNotAvailable.setText(jsonObject.getString("feature_not_available_eng"));
                    }
                    else {
                        featureNotAvailable.setText(jsonObject.getString("feature_not_available_ind"));
                    }
                    featureNotAvailable.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // A malformed body or any missing key falls back to the local
                // feature_not_available text. Views made visible before the failing key stay
                // visible.
                e.printStackTrace();
                TextView featureNotAvailable = findViewById(R.id.featureNotAvailable);
                featureNotAvailable.setText(getString(R.string.feature_not_available));
                featureNotAvailable.setVisibility(View.VISIBLE);
            }
        },

                error -> {
                    // A network or HTTP failure gets the same local unavailable message as a parse
                    // failure.
                    progressBar.setVisibility(View.GONE);
                    TextView featureNotAvailable = findViewById(R.id.featureNotAvailable);
                    featureNotAvailable.setText(getString(R.string.feature_not_available));
                    featureNotAvailable.setVisibility(View.VISIBLE);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                parameters.put("user_id", userSession.getUserId());
                parameters.put("signature", signature);
                parameters.put("time_stamp", timeStamp);
                return parameters;
            }
        };

        // No retry policy is set here, so Volley's default timeout and retry settings apply,
        // unlike the requests in the account settings screen.
        requestQueue.add(request);
    }

    /**
     * Same order as the account settings screen: the session dark-mode flag wins, and otherwise
     * the default night mode chooses.
     */
    private void applyTheme() {
        if (new SessionManager(this).isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }
            else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it; the status load
        // starts only after progressBar is bound.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_content_creator);

        ImageView backButton = findViewById(R.id.actionBarBack);
        progressBar = findViewById(R.id.progressBar);

        backButton.setOnClickListener(v -> {
            // The toolbar back icon goes through onBackPressed, so the system back behaviour
            // applies.
            onBackPressed();
        });

        loadContentCreatorStatus();
    }
}
