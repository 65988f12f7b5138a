/*
 * Acts as a checkpoint before reposting: it sends the post id to the server and, depending on the
 * reply, forwards to another screen or stays open with a message. Result 0 opens the carousel or
 * the single-item repost screen with the post's details copied into the intent, then closes this
 * screen. Other results, a response that cannot be parsed and network errors reveal the message
 * container with matching text. The toolbar arrow and the cancel card both leave through
 * onBackPressed, which turns off the transition animation.
 */
package com.daltetec.sestyc.Moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class RepostMomentActivity extends AppCompatActivity {

    String postId;
    LinearLayout mainContainer;
    TextView messageView;
    MaterialCardView cancelButton;
    ProgressBar progressBar;

    /**
     * The progress bar is hidden as soon as any reply arrives, whether it succeeded or failed, and
     * the main container is revealed only when a message must be shown.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/moments/repost_moment_init.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            // Result 0 means the post may be reposted.
                            if (result == 0) {
                                Class<?> intentDestination;
                                // post_type 103 selects RepostMomentCarouselActivity; every other
                                // value, including a missing-key exception, leads elsewhere: the
                                // setup screen or, for the exception, the catch below.
                                if (jsonObject.getInt("post_type") == 103) {
                                    intentDestination = RepostMomentCarouselActivity.class;
                                } else {
                                    intentDestination = RepostMomentSetupActivity.class;
                                }
                                Intent intent = new Intent(RepostMomentActivity.this, intentDestination);
                                // getString and getInt throw if a key is absent, so the intent is
                                // never started unless all nine fields are present; the catch then
                                // shows the generic message.
                                intent.putExtra("post_id", jsonObject.getString("post_id"));
                                intent.putExtra("user_id", jsonObject.getString("user_id"));
                                intent.putExtra("user_name", jsonObject.getString("user_name"));
                                intent.putExtra("display_name", jsonObject.getString("display_name"));
                                intent.putExtra("display_picture", jsonObject.getString("display_picture"));
                                intent.putExtra("post_picture", jsonObject.getString("post_picture"));
                                intent.putExtra("post_video", jsonObject.getString("post_video"));
                                intent.putExtra("post_description", jsonObject.getString("post_description"));
                                intent.putExtra("post_type", jsonObject.getInt("post_type"));
                                startActivity(intent);
                                // Finishing after startActivity removes this screen from the back
                                // stack, so backing out of the next screen skips it.
                                overridePendingTransition(0,0);
                                finish();
                            } else if (result == 2) {
                                mainContainer.setVisibility(View.VISIBLE);
                                // Result 2 has its own fixed message.
                                messageView.setText(getString(R.string.cannot_repost3));
                            } else {
                                mainContainer.setVisibility(View.VISIBLE);
                                String cannotRepost = getString(R.string.cannot_repost);
                                // Every other result value builds the message as the server's
                                // user_name followed by the string resource; a reply without
                                // user_name falls into the catch instead.
                                final String message = jsonObject.getString("user_name") + " " + cannotRepost;
                                messageView.setText(message);
                            }
                        } catch (JSONException e) {
                            // Unreadable JSON or a missing "result" or "post_type" shows the
                            // generic cannot_repost2 message.
                            e.printStackTrace();
                            mainContainer.setVisibility(View.VISIBLE);
                            messageView.setText(getString(R.string.cannot_repost2));
                        }
                    }
                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        mainContainer.setVisibility(View.VISIBLE);
                        messageView.setText(getString(R.string.cannot_repost2));
                    }
                })
                .send();
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void onCancelButtonClicked(View view) {
        onBackPressed();
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Keeps the default back behaviour but turns off the closing animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost_moment);

        // The post id arrives under the key "post_id", the same key used in the intent passed
        // onward.
        postId        = getIntent().getStringExtra("post_id");
        mainContainer = findViewById(R.id.mainContainer);
        messageView   = findViewById(R.id.message);
        cancelButton  = findViewById(R.id.cancelButton);
        progressBar   = findViewById(R.id.progressBar);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackButtonClicked);

        cancelButton.setOnClickListener(this::onCancelButtonClicked);

        init();
    }

}
