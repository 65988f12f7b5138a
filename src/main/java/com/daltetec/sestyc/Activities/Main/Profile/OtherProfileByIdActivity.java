package com.daltetec.sestyc.Activities.Main.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a profile when only the user id is known (a reposted post's owner, an ad's app user, a
 * story ad). It looks up the display name and picture that OtherProfileActivity needs, then
 * replaces itself with that screen. It stays open only to show a progress, error or reload state,
 * like LoadProfileActivity does for a user name.
 */
public class OtherProfileByIdActivity extends AppCompatActivity {

    RelativeLayout blankContainer;
    ProgressBar progressBar;
    ImageView backButton;
    TextView actionBarTitle;
    TextView errorText;
    TextView reloadButton;

    String userId;

    /**
     * Set to false when the user leaves, so an answer that arrives later opens nothing.
     */
    boolean active = true;

    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, OtherProfileByIdActivity.class);
        intent.putExtra("user_id", userId);
        return intent;
    }

    private void loadUserProfile() {
        progressBar.setVisibility(View.VISIBLE);
        blankContainer.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        JsonRequestBuilder.create(this)
                .setUrl("https://social-app.example/app/get_user_data_user_id.php")
                .addParam("other_user_id", userId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject result = new JSONObject(response);
                            // Status 0 is found, as for the user-name lookup; any other status
                            // shows the error text.
                            if (result.getInt("status") == 0) {
                                openProfile(result.getString("display_name"), result.getString("display_picture"));
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            blankContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        blankContainer.setVisibility(View.VISIBLE);
                    }
                })
                .execute();
    }

    private void openProfile(String displayName, String displayPicture) {
        if (!active) {
            return;
        }
        Intent intent = new Intent(this, OtherProfileActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())
                || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_profile);

        backButton = findViewById(R.id.actionBarBack);
        actionBarTitle = findViewById(R.id.actionBarName);
        errorText = findViewById(R.id.textView);
        progressBar = findViewById(R.id.progressBar);
        blankContainer = findViewById(R.id.blank_container);
        reloadButton = findViewById(R.id.reload_button);

        userId = getIntent().getStringExtra("user_id");
        actionBarTitle.setText("");

        backButton.setOnClickListener(view -> {
            active = false;
            onBackPressed();
        });
        reloadButton.setOnClickListener(view -> loadUserProfile());

        loadUserProfile();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }
}
