/*
 * Lets the user edit an existing post's caption, link and two switches (comments disabled,
 * reposting disabled) and sends the changes to the server. onCreate fills the views from intent
 * extras and then calls loadPostSettings, which fetches the post's current switch values, stores
 * them as the originals and shows the switch rows. Four listeners compare the current caption,
 * link and switch states with the originals and show the save button only when at least one
 * differs. save encodes the caption and hands it to submitEdit, which posts every field and
 * finishes with RESULT_OK on success or RESULT_CANCELED after a toast on any failure. Back and
 * cancel finish with RESULT_CANCELED and no animation.
 */
package com.daltetec.sestyc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import app.util.HttpRequest;
import com.daltetec.sestyc.dialog.DeleteCarouselPostDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditorActivity extends AppCompatActivity {

    /**
     * Copied from intent extras in onCreate and never reassigned; postDescription and postLink are
     * the baselines the change listeners compare against.
     */
    String postId, postImage, postDescription, displayPicture, displayName, postLink;
    boolean isVideo = false;
    EditText descriptionEditor, linkInput;
    ImageView postImageView, displayPictureView, playButton;
    TextView displayNameView;
    ProgressBar loadingBar;
    /**
     * Built when the activity object is constructed; supplies the user id and session key sent
     * with both requests.
     */
    final SessionManager session = new SessionManager(PostEditorActivity.this);
    ImageView backButton, saveButton;
    LinearLayout disableCommentContainer, disableRepostContainer;
    Switch disableCommentSwitch, disableRepostSwitch;

    /**
     * Baselines for the two switches. They stay false until the settings request succeeds, so
     * before that a checked switch counts as a change.
     */
    boolean originalCommentDisabled = false;
    boolean originalAllowRepost = false;

    /**
     * Used by onBackPressed; same outcome as cancel: a canceled result with an empty intent and
     * the exit animation suppressed.
     */
    private void finishWithoutSaving() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Sends the user id, session key and post id, and expects a JSON object whose comment_disabled
     * and allow_repost fields are strings. The loading bar is hidden whether the request succeeds,
     * fails or returns unparsable JSON.
     */
    private void loadPostSettings() {
        String url = "https://social.example/app/edit_post_init.php";
        RequestQueue requestQueue = HttpRequest.obtainQueue(PostEditorActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingBar.setVisibility(View.GONE);

                    // Response
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Comments count as disabled only for the exact string "1"; any other
                        // value, such as "0" or "true", leaves the switch unchecked.
                        originalCommentDisabled = jsonObject.getString("comment_disabled").equals("1");
                        // The repost switch represents reposting being off, so it is checked when
                        // allow_repost is "0" and unchecked for "1".
                        originalAllowRepost = jsonObject.getString("allow_repost").equals("0");

                        // Both originals are assigned before either setChecked call, so the switch
                        // listeners that fire here compare against the loaded values. After the
                        // second call all four checks match and the save button ends hidden unless
                        // the user has already edited the text.
                        disableCommentSwitch.setChecked(originalCommentDisabled);
                        disableRepostSwitch.setChecked(originalAllowRepost);

                        // The switch rows are revealed only after a successful parse; on a JSON
                        // error or network error they keep their layout visibility and the
                        // originals stay false.
                        disableCommentContainer.setVisibility(View.VISIBLE);
                        disableRepostContainer.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> loadingBar.setVisibility(View.GONE)) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // key_owner and user_id both carry the same session user id.
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                params.put("post_id", postId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Uses the dark theme if the stored session setting asks for it, otherwise follows the
     * app-wide night mode; any other night mode value, including follow-system, gets the light
     * theme.
     */
    private void applyTheme() {
        SessionManager userSessionFile = new SessionManager(PostEditorActivity.this);
        if (userSessionFile.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                // Dark Mode On
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                // Dark Mode Off
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Target of a layout click handler; finishes without sending anything, so unsaved edits are
     * dropped.
     */
    public void cancel(View view) {
        Intent backIntent = new Intent();
        setResult(RESULT_CANCELED, backIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shows the delete dialog for this post with a transparent window background; if the dialog
     * has no window it is not shown at all.
     */
    public void delete_post(View view) {
        Dialog dialog = new DeleteCarouselPostDialog(PostEditorActivity.this, postId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithoutSaving();
    }

    /**
     * applyTheme runs before super.onCreate and setContentView so the chosen theme is in place
     * when the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme Checking
        applyTheme();

        // Setup Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_editor);

        String description_hint = getString(R.string.description_input_hint);

        // The isVideo flag only controls the play button overlay; the thumbnail is loaded the same
        // way either way.
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        postId = getIntent().getStringExtra("postId");
        postImage = getIntent().getStringExtra("postImage");
        postDescription = getIntent().getStringExtra("postDescription");
        displayPicture = getIntent().getStringExtra("displayPicture");
        displayName = getIntent().getStringExtra("displayName");
        postLink = getIntent().getStringExtra("postLink");
        disableCommentContainer = findViewById(R.id.disableCommentContainer);
        disableRepostContainer = findViewById(R.id.disableRepostContainer);
        disableCommentSwitch = findViewById(R.id.disableComment);
        disableRepostSwitch = findViewById(R.id.disableRepost);

        String displayPictureUrl = "https://social.example/app/display_picture/" + displayPicture;

        descriptionEditor = findViewById(R.id.descriptionEditor);
        linkInput = findViewById(R.id.linkInput);
        playButton = findViewById(R.id.play_button);
        postImageView = findViewById(R.id.postImage);
        loadingBar = findViewById(R.id.loadingBar);
        displayPictureView = findViewById(R.id.display_picture);
        displayNameView = findViewById(R.id.display_name);
        saveButton = findViewById(R.id.save_button);
        backButton = findViewById(R.id.actionBarBack);
        if (isVideo) {
            playButton.setVisibility(View.VISIBLE);
        }

        // Display Name Setter
        displayNameView.setText(displayName);

        // Images are loaded only when the file name contains "jpeg" in any case, e.g. "a.JPEG"
        // loads but "a.jpg" or "a.png" does not, leaving the view as the layout draws it.
        // displayPicture and postImage must be present in the intent, as they are dereferenced
        // here.
        if (displayPicture.toLowerCase().contains("jpeg")) {
            Picasso.with(PostEditorActivity.this).load(displayPictureUrl).into(displayPictureView);
        }
        String postImageUrl = "https://social.example/app/content_file/" + postImage;

        if (postImage.toLowerCase().contains("jpeg")) {
            Picasso.with(PostEditorActivity.this).load(postImageUrl).into(postImageView);
        }

        // An empty caption shows the hint instead; the postDescription extra must be non-null
        // because equals is called on it.
        if (!getIntent().getStringExtra("postDescription").equals("")) {
            String caption = getIntent().getStringExtra("postDescription");
            descriptionEditor.setText(caption);
        } else {
            descriptionEditor.setHint(description_hint);
        }

        linkInput.setText(postLink);

        // The four listeners below apply the same test from each control's side: hide save only
        // when caption, link and both switches all equal their baselines. Typing a change and then
        // undoing it hides the button again.
        descriptionEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The Editable is compared as a plain string, so any character difference,
                // including trailing spaces, counts as a change.
                if (s.toString().equals(postDescription)
                        && linkInput.getText().toString().equals(postLink)
                        && disableCommentSwitch.isChecked() == originalCommentDisabled
                        && disableRepostSwitch.isChecked() == originalAllowRepost) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        linkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(postLink)
                        && descriptionEditor.getText().toString().equals(postDescription)
                        && disableCommentSwitch.isChecked() == originalCommentDisabled
                        && disableRepostSwitch.isChecked() == originalAllowRepost) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Fires on user toggles and also on the setChecked calls in loadPostSettings when the
        // value changes.
        disableCommentSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b == originalCommentDisabled
                    && disableRepostSwitch.isChecked() == originalAllowRepost
                    && descriptionEditor.getText().toString().equals(postDescription)
                    && linkInput.getText().toString().equals(postLink)) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        disableRepostSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b == originalAllowRepost
                    && disableCommentSwitch.isChecked() == originalCommentDisabled
                    && descriptionEditor.getText().toString().equals(postDescription)
                    && linkInput.getText().toString().equals(postLink)) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        // The action-bar back arrow takes the same path as the system back button.
        backButton.setOnClickListener(view -> onBackPressed());

        // Started last, after the listeners are attached, so its setChecked calls re-evaluate
        // save-button visibility.
        loadPostSettings();
    }

    /**
     * Shows the loading bar before the request; every outcome of submitEdit hides it again.
     */
    public void save(View view) {
        loadingBar.setVisibility(View.VISIBLE);
        String description = descriptionEditor.getText().toString();
        // The caption goes through TextFormatter.encode before sending, and that encoded text, not
        // the raw editor text, is what the caller receives on success.
        description = TextFormatter.encode(description);
        submitEdit(description);
    }

    public void submitEdit(String description) {
        // Effectively-final copy so the success callback can place the submitted description in
        // the result intent.
        final String finalDescription = description;
        String url = "https://social.example/app/edit_post.php";
        RequestQueue requestQueue = HttpRequest.obtainQueue(PostEditorActivity.this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingBar.setVisibility(View.GONE);

                    // Response
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success is a "result" value of exactly 1; any other number falls to the
                        // failure branch.
                        int result = jsonObject.getInt("result");
                        // On success the result intent carries only the encoded caption and the
                        // post id; the new link and switch values are sent to the server but not
                        // returned to the caller.
                        if (result == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("post_description", finalDescription);
                            intent.putExtra("post_id", postId);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            // A non-1 result, unparsable JSON and a network error all end the same
                            // way: a toast, RESULT_CANCELED and finish, so the editor closes and
                            // the typed edits are not kept.
                            Toast.makeText(PostEditorActivity.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast.makeText(PostEditorActivity.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                },
                error -> {
                    loadingBar.setVisibility(View.GONE);

                    Toast.makeText(PostEditorActivity.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    overridePendingTransition(0, 0);
                }) {

            // The link and switch values are read from the views when Volley builds the request
            // body, while the description is the encoded value passed into submitEdit.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                params.put("post_id", postId);
                params.put("post_description", description);
                params.put("post_link", linkInput.getText().toString());
                // Mirrors the load mapping: checked means comments disabled, sent as "1".
                params.put("comment_disabled", disableCommentSwitch.isChecked() ? "1" : "0");
                // Inverted like the load mapping: a checked repost switch sends allow_repost "0",
                // e.g. a post loaded with "0" shows checked and is resent as "0" if untouched.
                params.put("allow_repost", disableRepostSwitch.isChecked() ? "0" : "1");
                return params;
            }
        };
        // Timeout of 86400000 ms (24 hours) with zero retries and backoff multiplier 1, so the
        // edit is sent once and the loading bar can stay up for a long time on a stalled
        // connection.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1f));

        requestQueue.add(stringRequest);
    }
}
