/*
 * Same editing flow as the single-post editor but for a post whose media is a list of images shown
 * in a swipeable pager with a page indicator. onCreate reads intent extras, parses postImage as a
 * JSON array of image names for the carousel adapter, wires the change listeners and calls
 * loadPostSettings. Both network calls share one Volley queue that this activity creates lazily
 * and stops in onDestroy. save encodes the caption as Base64 of its UTF-8 bytes and submitEdit
 * posts it with the link and switch states, finishing with RESULT_OK or RESULT_CANCELED.
 */
package com.daltetec.sestyc;

import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.dialog.DeleteCarouselPostDialog;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the editor's view references and the baselines used to decide whether the save button is
 * shown.
 */
public class PostEditorCarouselActivity extends AppCompatActivity {

    String postId, postImage, postDescription, displayPicture, displayName, postLink;
    EditText descriptionEditor, linkInput;
    ViewPager viewPager;
    CircleIndicator pageIndicator;
    ImageView displayPictureView;
    TextView displayNameView;
    ProgressBar loadingBar;
    ImageCarouselAdapter adapter;
    /**
     * Created at construction time; supplies the user id and session key for both requests.
     */
    final SessionManager session = new SessionManager(PostEditorCarouselActivity.this);
    ImageView backButton, saveButton;
    LinearLayout commentContainer, repostContainer;
    Switch commentSwitch, repostSwitch;
    /**
     * Lazily created by getRequestQueue, shared by the settings and save requests, and stopped and
     * cleared in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Loaded from the server in loadPostSettings; they remain false if that request fails, so any
     * checked switch then counts as unsaved.
     */
    boolean originalCommentDisabled = false;
    boolean originalAllowRepost = false;

    /**
     * Back-press path: canceled result, no data, no exit animation.
     */
    private void finishWithoutSaving() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Turns a JSON array string such as ["a.jpg","b.jpg"] into a list of its element strings in
     * order.
     */
    private ArrayList<String> parseImageList(String postImageJSONData) {
        ArrayList<String> imageLinks = new ArrayList<>();
        try {
            JSONArray imageLinksArray = new JSONArray(postImageJSONData);
            for (int i = 0; i < imageLinksArray.length(); i++) {
                imageLinks.add(imageLinksArray.getString(i));
            }
        } catch (JSONException e) {
            // On a parse error the list is returned as built so far, e.g. empty for input that is
            // not a JSON array, and the carousel shows no pages.
            e.printStackTrace();
        }

        return imageLinks;
    }

    /**
     * Fetches the current comment and repost settings through the shared queue; the loading bar is
     * hidden on both success and error.
     */
    private void loadPostSettings() {
        String url = "https://social.example/app/edit_post_init.php";
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingBar.setVisibility(View.GONE);

                    // Response
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Only the string "1" marks comments as disabled; allow_repost "0" means
                        // reposting is off, which the repost switch shows as checked.
                        originalCommentDisabled = jsonObject.getString("comment_disabled").equals("1");
                        originalAllowRepost = jsonObject.getString("allow_repost").equals("0");

                        // The originals are set first so the change listeners triggered by
                        // setChecked see matching values and the save button finishes hidden.
                        commentSwitch.setChecked(originalCommentDisabled);
                        repostSwitch.setChecked(originalAllowRepost);

                        // The setting rows become visible only after a successful parse.
                        commentContainer.setVisibility(View.VISIBLE);
                        repostContainer.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> loadingBar.setVisibility(View.GONE)) {

            // Same credentials and post id as the save request, without the edited fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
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
     * Session dark-mode setting wins; otherwise only MODE_NIGHT_YES selects the dark theme.
     */
    private void applyTheme() {
        SessionManager userSessionFile = new SessionManager(PostEditorCarouselActivity.this);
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
     * Layout click handler that discards edits and returns a canceled result.
     */
    public void cancel(View view) {
        Intent backIntent = new Intent();
        setResult(RESULT_CANCELED, backIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the delete confirmation for this post id; the dialog is shown only when it has a
     * window to style with a transparent background.
     */
    public void delete_post(View view) {
        Dialog dialog = new DeleteCarouselPostDialog(PostEditorCarouselActivity.this, postId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Routes the system back button, and the action-bar back arrow through it, to a canceled
     * finish.
     */
    @Override
    public void onBackPressed() {
        finishWithoutSaving();
    }

    /**
     * Creates the queue on first use and returns the same instance afterwards, so both requests
     * share it.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(PostEditorCarouselActivity.this);
        }
        return sharedRequestQueue;
    }

    /**
     * Stopping the queue halts its dispatchers and nulls the field, so a later getRequestQueue
     * call would build a fresh queue.
     */
    @Override
    protected void onDestroy() {
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Theme selection precedes super.onCreate and layout inflation so the inflated views use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_editor_carousel);

        String description_hint = getString(R.string.description_input_hint);

        // postDescription, postImage and displayPicture must be present, as they are dereferenced
        // below.
        postId = getIntent().getStringExtra("postId");
        postImage = getIntent().getStringExtra("postImage");
        postDescription = getIntent().getStringExtra("postDescription");
        displayPicture = getIntent().getStringExtra("displayPicture");
        displayName = getIntent().getStringExtra("displayName");
        postLink = getIntent().getStringExtra("postLink");
        commentContainer = findViewById(R.id.disableCommentContainer);
        repostContainer = findViewById(R.id.disableRepostContainer);
        commentSwitch = findViewById(R.id.disableComment);
        repostSwitch = findViewById(R.id.disableRepost);

        // The carousel editor loads the display picture from the compressed display picture
        // folder.
        String displayPictureUrl = "https://social.example/app/compressed_display_picture/" + displayPicture;

        descriptionEditor = findViewById(R.id.descriptionEditor);
        linkInput = findViewById(R.id.linkInput);
        loadingBar = findViewById(R.id.loadingBar);
        displayPictureView = findViewById(R.id.display_picture);
        displayNameView = findViewById(R.id.display_name);
        saveButton = findViewById(R.id.save_button);
        backButton = findViewById(R.id.actionBarBack);

        // Display Name Setter
        displayNameView.setText(displayName);

        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.viewPagerIndicator);
        // Double taps on carousel images are deliberately ignored in the editor.
        ImageCarouselAdapter.OnImageDoubleTapListener carouselActionListener = new ImageCarouselAdapter.OnImageDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                // ignored
            }
        };
        // The image list comes from parseImageList, so malformed postImage JSON yields an empty
        // pager rather than an exception.
        adapter = new ImageCarouselAdapter(PostEditorCarouselActivity.this, null, parseImageList(postImage), 1, PostEditorCarouselActivity.this, carouselActionListener);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);

        // Only names containing "jpeg" in any case are loaded, e.g. "me.JPEG" loads, "me.png" does
        // not.
        if (displayPicture.toLowerCase().contains("jpeg")) {
            Picasso.with(PostEditorCarouselActivity.this).load(displayPictureUrl).into(displayPictureView);
        }

        // An empty caption extra leaves the editor empty and shows the hint.
        if (!getIntent().getStringExtra("postDescription").equals("")) {
            String caption = getIntent().getStringExtra("postDescription");
            descriptionEditor.setText(caption);
        } else {
            descriptionEditor.setHint(description_hint);
        }

        linkInput.setText(postLink);

        // Caption and link watchers compare their own text plus the other three controls with the
        // baselines and hide save only when all four match.
        descriptionEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Exact string equality, so whitespace or case changes count as edits.
                if (s.toString().equals(postDescription)
                        && linkInput.getText().toString().equals(postLink)
                        && commentSwitch.isChecked() == originalCommentDisabled
                        && repostSwitch.isChecked() == originalAllowRepost) {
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
                        && commentSwitch.isChecked() == originalCommentDisabled
                        && repostSwitch.isChecked() == originalAllowRepost) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each switch listener uses its new state b directly and reads the other three controls;
        // this also runs for setChecked calls made while loading settings.
        commentSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b == originalCommentDisabled
                    && repostSwitch.isChecked() == originalAllowRepost
                    && descriptionEditor.getText().toString().equals(postDescription)
                    && linkInput.getText().toString().equals(postLink)) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        repostSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b == originalAllowRepost
                    && commentSwitch.isChecked() == originalCommentDisabled
                    && descriptionEditor.getText().toString().equals(postDescription)
                    && linkInput.getText().toString().equals(postLink)) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        // Back arrow behaves exactly like the system back button.
        backButton.setOnClickListener(view -> onBackPressed());

        // Called after every listener exists so loading the switch states updates save-button
        // visibility.
        loadPostSettings();
    }

    /**
     * The caption is sent as Base64 of its UTF-8 bytes rather than through a text formatter.
     */
    public void save(View view) {
        // Starts empty so that if UTF-8 were unavailable the encoded description would be an empty
        // string.
        byte[] descriptionByte = new byte[0];
        try {
            descriptionByte = descriptionEditor.getText().toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps the output with line breaks and ends it with a newline; that exact
        // string is both sent and returned to the caller.
        String description = Base64.encodeToString(descriptionByte, Base64.DEFAULT);
        loadingBar.setVisibility(View.VISIBLE);
        submitEdit(description);
    }

    /**
     * Posts the edit through the shared queue; the success callback returns the encoded
     * description and post id to the caller.
     */
    public void submitEdit(String description) {
        final String finalDescription = description;
        String url = "https://social.example/app/edit_post.php";
        RequestQueue requestQueue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingBar.setVisibility(View.GONE);

                    // Response
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        // Only a numeric result of 1 counts as saved; the caller then gets
                        // RESULT_OK with post_description and post_id.
                        if (result == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("post_description", finalDescription);
                            intent.putExtra("post_id", postId);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            // Server rejection, unparsable JSON and network errors all show the
                            // same toast and close with RESULT_CANCELED, discarding the edits.
                            Toast.makeText(PostEditorCarouselActivity.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast.makeText(PostEditorCarouselActivity.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                },
                error -> {
                    // The error path also hides the loading bar before closing.
                    loadingBar.setVisibility(View.GONE);

                    Toast.makeText(PostEditorCarouselActivity.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    overridePendingTransition(0, 0);
                }) {

            // Link and switch values are taken from the views when the body is built; the
            // description is the Base64 string passed in.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                params.put("post_id", postId);
                params.put("post_description", description);
                params.put("post_link", linkInput.getText().toString());
                // Checked comment switch sends "1" (comments disabled).
                params.put("comment_disabled", commentSwitch.isChecked() ? "1" : "0");
                // Inverted mapping: checked repost switch sends allow_repost "0", matching how "0"
                // was loaded as checked.
                params.put("allow_repost", repostSwitch.isChecked() ? "0" : "1");
                return params;
            }
        };
        // A timeout of 86400000 ms (24 hours) and zero retries, so a slow save is never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1f));

        requestQueue.add(stringRequest);
    }

}
