/*
 * Edits the description and comment setting of a post that reposts another user's post, then
 * reports the outcome to the caller through the activity result. onCreate reads the post and
 * repost details from the launching intent, fills the views, wires two change listeners and then
 * calls fetchPostSettings, whose response sets commentDisabled and the switch. The listeners
 * compare the editor text with postDescription and the switch with commentDisabled, so the save
 * button shows only while something differs from the starting state. save encodes the text and
 * passes it to updatePost, which finishes with RESULT_OK when the server returns a result of 1 and
 * with RESULT_CANCELED on any other outcome.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.dialog.DeleteCarouselPostDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditorRepostedActivity extends AppCompatActivity {

    /**
     * Shared by both requests, which read the user id and session key from it when Volley builds
     * their parameters.
     */
    final SessionManager sessionManager = new SessionManager(this);

    boolean isVideo = false;
    /**
     * The comment setting as last reported by the server. It stays false until fetchPostSettings
     * parses a response, and it is the baseline the save-button checks compare the switch against.
     */
    boolean commentDisabled = false;

    /**
     * Copied from the launching intent in onCreate. postDescription is the unedited text the
     * save-button checks compare against, and the three repost fields are sent back unchanged by
     * updatePost.
     */
    String postId;
    String postImage;
    String postDescription;
    String displayPicture;
    String displayName;
    String repostedPostId;
    String repostedPostUserId;
    String repostedPostUserName;

    ImageView playButton;
    ImageView postImageView;
    ImageView displayPictureView;
    EditText descriptionEditor;
    TextView displayNameView;
    ImageView backButton;
    ImageView saveButton;
    LinearLayout disableCommentContainer;
    Switch disableCommentSwitch;
    ProgressBar loadingBar;
    LinearLayout repostMark;
    TextView postedByView;
    TextView postedByUserNameView;

    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use and reuses it afterwards; onDestroy clears the field,
     * so a later call would build a fresh queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Used by the system back action and, through onBackPressed, by the toolbar back icon, so
     * leaving either way without saving reports RESULT_CANCELED with no transition animation.
     */
    private void cancelAndFinish (){
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Asks the server for the post's current comment setting. The toggle container is made visible
     * only after a response parses, so after a network or parse error it stays as laid out and
     * commentDisabled stays false.
     */
    private void fetchPostSettings() {
        String url = "https://content-host.example/app/edit_post_init.php";
        RequestQueue queue = getRequestQueue();
        StringRequest postPostRequest = new StringRequest(Request.Method.POST, url, response -> {

            loadingBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only the string "1" counts as disabled; any other value leaves comments enabled.
                // commentDisabled is assigned before setChecked so that the switch listener, which
                // setChecked fires when the state changes, compares against the new value and
                // keeps the save button hidden while the text is unchanged.
                commentDisabled = jsonObject.getString("comment_disabled").equals("1");
                disableCommentSwitch.setChecked(commentDisabled);
                disableCommentContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            loadingBar.setVisibility(View.GONE);
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // key_owner and user_id both carry the session user id.
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("post_id", postId);
                return params;
            }
        };
        queue.add(postPostRequest);
    }

    /**
     * Picks the dark style when the stored preference asks for it or when app-wide night mode is
     * forced on, and the light style otherwise. It runs before super.onCreate and setContentView
     * so the inflated views take the chosen theme.
     */
    private void applyTheme() {
        boolean isDarkMode = new SessionManager(this).isDarkMode();
        if (isDarkMode) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; the result it sets is the same as
     * cancelAndFinish.
     */
    public void cancel(View view) {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The transparent window background lets the dialog's own layout define its visible shape. The
     * dialog is shown only when it has a window.
     */
    public void delete_post(View view) {
        Dialog layoutDialog = new DeleteCarouselPostDialog(this, postId);
        if (layoutDialog.getWindow() != null) {
            layoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are no longer processed
        // once the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_editor_reposted);

        String descriptionInputHint = getString(R.string.description_input_hint);

        isVideo = getIntent().getBooleanExtra("isVideo", false);
        // Keys are read verbatim: the reposted-post extras use snake_case and the others
        // camelCase, so a caller must supply both styles.
        postId = getIntent().getStringExtra("postId");
        postImage = getIntent().getStringExtra("postImage");
        postDescription = getIntent().getStringExtra("postDescription");
        displayPicture = getIntent().getStringExtra("displayPicture");
        displayName = getIntent().getStringExtra("displayName");
        repostedPostId = getIntent().getStringExtra("reposted_post_id");
        repostedPostUserId = getIntent().getStringExtra("reposted_post_user_id");
        repostedPostUserName = getIntent().getStringExtra("reposted_post_user_name");

        disableCommentContainer = findViewById(R.id.disableCommentContainer);
        disableCommentSwitch = findViewById(R.id.disableComment);

        String displayPictureDirectory = "https://content-host.example/app/display_picture/" + displayPicture;
        String postImageDirectory = "https://content-host.example/app/content_file/" + postImage;

        descriptionEditor = findViewById(R.id.descriptionEditor);
        playButton = findViewById(R.id.play_button);
        postImageView = findViewById(R.id.postImage);
        loadingBar = findViewById(R.id.loadingBar);
        displayPictureView = findViewById(R.id.display_picture);
        displayNameView = findViewById(R.id.display_name);
        saveButton = findViewById(R.id.save_button);
        backButton = findViewById(R.id.actionBarBack);
        repostMark = findViewById(R.id.repostMark);
        postedByView = findViewById(R.id.postedBy);
        postedByUserNameView = findViewById(R.id.postedByUserName);

        postedByView.setText(getString(R.string.posted_by) + " ");
        postedByUserNameView.setText(repostedPostUserName);

        // The play icon only marks a video; the preview below is still loaded into an ImageView.
        if (isVideo){
            playButton.setVisibility(View.VISIBLE);
        }

        displayNameView.setText(displayName);

        // Loads only when the file name contains "jpeg" in any case. For example, "a.JPEG"
        // lowercases to "a.jpeg" and loads, while "a.jpg" leaves the view as laid out.
        if (displayPicture.toLowerCase().contains("jpeg")){
            Picasso.with(this)
                    .load(displayPictureDirectory)
                    .into(displayPictureView);
        }

        if (postImage.toLowerCase().contains("jpeg")){
            Picasso.with(this)
                    .load(postImageDirectory)
                    .into(postImageView);
        }

        // The text is set before the TextWatcher is attached, so prefilling does not trigger the
        // save-button check. An empty description shows the hint instead.
        if (!getIntent().getStringExtra("postDescription").equals("")){
            String postDescription = getIntent().getStringExtra("postDescription");
            descriptionEditor.setText(postDescription);
        } else {
            descriptionEditor.setHint(descriptionInputHint);
        }

        descriptionEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPostDescription = editable.toString();
                // Save is hidden only when the text equals the original description and the switch
                // also matches the server value. For example, typing a character and then deleting
                // it hides the button again, unless the switch was also toggled.
                if (newPostDescription.equals(postDescription) && disableCommentSwitch.isChecked() == commentDisabled){
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Mirrors the text check from the switch side, so either control can reveal or hide the
        // save button, whichever changed last.
        disableCommentSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked == commentDisabled && descriptionEditor.getText().toString().equals(postDescription)){
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(view -> onBackPressed());

        // Called after the listeners are attached so that the response's setChecked call runs the
        // switch check.
        fetchPostSettings();

    }

    /**
     * Sends the edited description, the switch state and the unchanged repost fields. The loading
     * bar that save showed is hidden again on every response or error.
     */
    public void updatePost (String finalDescription) {
        String url = "https://content-host.example/app/edit_reposted_post.php";
        RequestQueue queue = getRequestQueue();
        StringRequest postPostRequest = new StringRequest(Request.Method.POST, url, response -> {

            loadingBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or non-numeric "result" throws JSONException and lands in the catch
                // branch, which ends the same way as any value other than 1.
                if (jsonObject.getInt("result") == 1) {
                    Intent returnIntent = new Intent();
                    // The caller receives finalDescription as it was passed in, which is the
                    // output of TextFormatter.encode and not the raw editor text.
                    returnIntent.putExtra("post_description", finalDescription);
                    returnIntent.putExtra("post_id", postId);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition (0,0);
                } else {
                    Toast.makeText(this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                    overridePendingTransition (0,0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                overridePendingTransition (0,0);
            }
        }, error -> {
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition (0,0);
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("post_id", postId);
                params.put("post_description", finalDescription);
                // Read when Volley builds the request body, so it reflects the switch at send time
                // rather than at the moment save was tapped.
                String disableCommentChecked = "0";
                if (disableCommentSwitch.isChecked()){
                    disableCommentChecked = "1";
                }
                params.put("comment_disabled", disableCommentChecked);

                params.put("reposted_post_id", repostedPostId);
                params.put("reposted_post_user_id", repostedPostUserId);
                params.put("reposted_post_user_name", repostedPostUserName);

                return params;
            }
        };
        // Sets a timeout of 86,400,000 ms (24 hours), zero retries and a backoff multiplier of
        // 1.0, so the request is sent once and waits up to a day for a reply.
        postPostRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(86400000, 0,1.0f));
        queue.add(postPostRequest);
    }

    /**
     * The loading bar is shown before the request is queued, and only updatePost's callbacks hide
     * it again.
     */
    public void save(View view) {
        loadingBar.setVisibility(View.VISIBLE);
        String finalDescription = descriptionEditor.getText().toString();
        finalDescription = TextFormatter.encode(finalDescription);
        updatePost(finalDescription);
    }
}
