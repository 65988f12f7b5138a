/*
 * Looks up a user by the name passed in the "USER_NAME" extra and, once the server confirms,
 * replaces itself with OtherProfileActivity, passing the returned id, display name and picture.
 * onCreate applies the theme, wires the views and sends the first lookup; the reload button sends
 * it again through the same lazily created queue. The `activity` field is cleared by the back
 * button and by onDestroy, and the response callback checks it before navigating. onDestroy also
 * stops the queue.
 */
package com.daltetec.sestyc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadProfileActivity extends AppCompatActivity {

    RelativeLayout blankContainer;

    ProgressBar progressBar;
    ImageView backButton;
    TextView actionBarTitle;
    TextView errorText;
    TextView reloadButton;

    String userName;

    private Activity activity;
    SessionManager session;
    private RequestQueue queue;

    /**
     * Calls share one queue, but nothing blocks a second call while one is still pending,
     * so repeated reload taps each send a request.
     */
    private void loadUserProfile() {
        progressBar.setVisibility(View.VISIBLE);

        // The queue is created on the first call and reused by every reload; onDestroy stops it.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequestVote = new StringRequest(Request.Method.POST, "https://social-app.example/app/get_user_data_user_name.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonResult = new JSONObject(response);
                int status = jsonResult.getInt("status");
                // Status 0 means the user was found. Any other status only shows errorText, and
                // the progress bar is already hidden above.
                if (status == 0) {
                    String userId = jsonResult.getString("user_id");
                    String displayName = jsonResult.getString("display_name");
                    String displayPicture = jsonResult.getString("display_picture");

                    Intent intent = new Intent(LoadProfileActivity.this, OtherProfileActivity.class);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("display_name", displayName);
                    intent.putExtra("display_picture", displayPicture);
                    // `activity` is null once the back button was tapped or onDestroy ran, so a
                    // response that arrives late does not open the profile screen.
                    if (activity != null) {
                        startActivity(intent);
                        finish(); // close current activity
                        overridePendingTransition(0, 0); // disable default animation
                    }
                } else {
                    errorText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                blankContainer.setVisibility(View.VISIBLE);
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            blankContainer.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the session values
                // and userName are read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());

                params.put("user_name", userName);
                return params;
            }
        };

        queue.add(stringRequestVote);
    }

    private void applyStatusBarColor() {
        int theme = AppCompatDelegate.getDefaultNightMode();
        // Dark status bar when either the system night mode or the app's own dark-mode setting is
        // on, matching the two checks in applyTheme.
        if (theme == AppCompatDelegate.MODE_NIGHT_YES || new SessionManager(this).isDarkMode()) {
            // dark mode uses a dark status bar
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Set status bar icons to dark for Android 6.0 (API level 23) and above
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                // Set status bar color to a specific color for lower API levels
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    private void applyTheme() {
        // A local SessionManager is used because applyTheme runs before onCreate assigns the
        // `session` field.
        SessionManager session = new SessionManager(this);
        if (session.isDarkMode()) {
            // user has enabled dark mode in the app
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int theme = AppCompatDelegate.getDefaultNightMode();
            if (theme == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_profile);
        applyStatusBarColor();

        activity = this;
        session = new SessionManager(this);

        backButton = findViewById(R.id.actionBarBack);
        actionBarTitle = findViewById(R.id.actionBarName);
        errorText = findViewById(R.id.textView);
        progressBar = findViewById(R.id.progressBar);
        blankContainer = findViewById(R.id.blank_container);
        reloadButton = findViewById(R.id.reload_button);

        Intent intent = getIntent();
        userName = intent.getStringExtra("USER_NAME");
        actionBarTitle.setText(userName);

        backButton.setOnClickListener(view -> {
            // Clearing `activity` first makes any response still in flight skip navigation after
            // the user leaves.
            activity = null;
            onBackPressed();
        });

        reloadButton.setOnClickListener(view -> loadUserProfile());

        // The first lookup starts right away; later ones come only from the reload button.
        loadUserProfile();
    }

    @Override
    protected void onDestroy() {
        activity = null;
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
