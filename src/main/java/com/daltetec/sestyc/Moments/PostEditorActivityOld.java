/*
 * Lets the user edit an existing post's description, link, comment switch and repost switch,
 * starting from values passed in the launching intent. init asks the server for the current
 * comment and repost flags, then fills the switches and shows their rows. Each text watcher and
 * switch listener compares all four inputs with those starting values and shows the save button
 * only when at least one differs. save refuses to run until the flags have loaded, then
 * base64-encodes the description and editPost sends everything. Success returns RESULT_OK with the
 * post id and encoded description; every other outcome returns RESULT_CANCELED, and the screen
 * always closes without an animation.
 */
package com.daltetec.sestyc.Moments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.confirm.DeletePostDialog;
import app.util.Base64Utils;
import app.util.CustomToast2;
import util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditorActivityOld extends AppCompatActivity {

    /**
     * postDescription and postLink keep the values received in the intent and act as the baseline
     * for the save-button checks; nothing in this class changes them later.
     */
    String postId, postImage, postDescription, postLink, displayPicture, displayName;
    ImageView postImageView, displayPictureView, playButton, actionBarBack, saveButton;
    EditText descriptionEditor, linkInput;
    TextView displayNameView;
    ProgressBar loadingBar;
    /**
     * commentDisabled and repostDisabled start false until init replaces them with the server's
     * values; switchStatesLoaded becomes true only after that response parses, and save does
     * nothing but show a toast before then.
     */
    boolean isVideo = false, commentDisabled = false, repostDisabled = false, switchStatesLoaded = false;
    Switch disableCommentSwitch, disableRepostSwitch;
    final UserPrefs userSession = new UserPrefs(this);
    LinearLayout disableCommentContainer, disableRepostContainer;

    /**
     * Uses the dark theme when the app preference asks for it or when AppCompat's default night
     * mode is MODE_NIGHT_YES; any other mode, follow-system included, gets the light theme. It
     * runs before super.onCreate so the theme is set before the layout inflates.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_editor_old);

        String hint = getString(R.string.description_input_hint);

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

        // The profile picture and the post content file are fetched from two different storage
        // folders, each addressed by appending the file name from the intent.
        String displayPictureURL = "https://storage.example/media-main/display-picture/"+displayPicture;

        descriptionEditor = findViewById(R.id.descriptionEditor);
        linkInput = findViewById(R.id.linkInput);
        playButton = findViewById(R.id.play_button);
        postImageView = findViewById(R.id.postImage);
        loadingBar = findViewById(R.id.loadingBar);
        displayPictureView = findViewById(R.id.display_picture);
        displayNameView = findViewById(R.id.display_name);
        saveButton = findViewById(R.id.save_button);
        actionBarBack = findViewById(R.id.actionBarBack);

        if (isVideo){
            playButton.setVisibility(View.VISIBLE);
        }

        displayNameView.setText(displayName);

        // Only names containing "jpeg", in any letter case, are loaded; for any other name the
        // view keeps whatever the layout gives it.
        if (displayPicture.toLowerCase().contains("jpeg")) {
            ImageLoader.with(this)
                    .setUrl(displayPictureURL)
                    .into(displayPictureView);
        }

        String postImageURL = "https://storage.example/media-main/content-file/" + postImage;

        if (postImage.toLowerCase().contains("jpeg")) {
            ImageLoader.with(this)
                    .setUrl(postImageURL)
                    .into(postImageView);
        }

        // An empty description shows the hint instead of empty text; this reads the extra again,
        // which holds the same value as the postDescription field.
        if (!getIntent().getStringExtra("postDescription").equals("")) {
            String rawDescription = getIntent().getStringExtra("postDescription");
            descriptionEditor.setText(rawDescription);
        } else {
            descriptionEditor.setHint(hint);
        }

        // The text is set before the watchers below are attached, so pre-filling both fields
        // cannot make the save button appear.
        linkInput.setText(postLink);

        descriptionEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save stays hidden only while all four values match their starting state: text
                // equals postDescription, link equals postLink, and each switch equals its server
                // flag. For example, typing one letter and deleting it makes the text equal again
                // and hides the button. The link watcher and both switch listeners repeat the same
                // four checks, so a change to this rule must be made in all four places.
                if (s.toString().equals(postDescription) && linkInput.getText().toString().equals(postLink) && disableCommentSwitch.isChecked() == commentDisabled && disableRepostSwitch.isChecked() == repostDisabled) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        linkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the description watcher, with the link taken from the event and
                // the description read from its field.
                if (s.toString().equals(postLink) && descriptionEditor.getText().toString().equals(postDescription) && disableCommentSwitch.isChecked() == commentDisabled && disableRepostSwitch.isChecked() == repostDisabled) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        disableCommentSwitch.setOnCheckedChangeListener(this::onDisableCommentChanged);
        disableRepostSwitch.setOnCheckedChangeListener(this::onDisableRepostChanged);
        actionBarBack.setOnClickListener(this::onBackClicked);

        init();
    }

    /**
     * Both callbacks hide the loading bar, but only a response that parses reveals the two switch
     * rows and sets switchStatesLoaded. After a network error or a malformed response the rows
     * stay hidden and saving stays blocked.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/moment/edit_post_init.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // comment_disabled "1" checks the comment switch. allow_repost works
                            // the other way round: "0" means reposting is off, so the repost
                            // switch is checked. Both baselines are assigned before setChecked, so
                            // the switch listeners it triggers compare against the loaded values.
                            commentDisabled      = jsonObject.getString("comment_disabled").equals("1");
                            repostDisabled       = jsonObject.getString("allow_repost").equals("0");

                            disableCommentSwitch.setChecked(commentDisabled);
                            disableRepostSwitch.setChecked(repostDisabled);
                            switchStatesLoaded = true;

                            disableCommentContainer.setVisibility(View.VISIBLE);
                            disableRepostContainer.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingBar.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    /**
     * Gives the caller RESULT_CANCELED with an empty intent, meaning nothing was changed.
     */
    private void cancelAndFinish() {
        // overridePendingTransition(0, 0) after finish() turns
        // off the closing animation.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // System back never reaches super.onBackPressed, so it always closes through
        // cancelAndFinish with RESULT_CANCELED and no animation.
        cancelAndFinish();
    }

    /**
     * Takes a View so it can act as a click handler, and does the same work as cancelAndFinish.
     */
    public void cancel(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Expects the description already base64-encoded by save. The link and both switch states are
     * read from the views at call time, not from the baselines.
     */
    public void editPost(final String description) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/moment/edit_post.php")
                .addParam("post_id", postId)
                .addParam("post_description", description)
                .addParam("post_link", linkInput.getText().toString())
                .addParam("comment_disabled", (disableCommentSwitch.isChecked()) ? "1" : "0")
                .addParam("allow_repost", (disableRepostSwitch.isChecked()) ? "0" : "1")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int result = mainObject.getInt("result");
                            // Only result 1 counts as success; the caller receives the encoded
                            // description exactly as sent, plus the post id.
                            if (result == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("post_description", description);
                                intent.putExtra("post_id", postId);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } else {
                                // Any other result value shows the failure toast and closes with
                                // RESULT_CANCELED, so the user must reopen the editor to try
                                // again.
                                CustomToast2.makeToast(PostEditorActivityOld.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                setResult(RESULT_CANCELED, intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        } catch (JSONException e) {
                            // A response that cannot be read as JSON, or has no integer "result",
                            // is handled the same way as a rejected edit.
                            e.printStackTrace();
                            CustomToast2.makeToast(PostEditorActivityOld.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network error also closes the screen with RESULT_CANCELED instead of
                        // leaving it open for a retry.
                        loadingBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(PostEditorActivityOld.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .send();
    }

    public void delete_post(View view) {
        // Deleting is left to DeletePostDialog, which receives the post id; the dialog is shown
        // only when it has a window whose background can be made transparent.
        Dialog deletePostDialog = new DeletePostDialog(this, postId);
        if (deletePostDialog.getWindow() != null) {
            deletePostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deletePostDialog.show();
        }
    }

    public void save(View view) {
        // Blocks saving until init has loaded the flags, so switch values that only reflect the
        // defaults are never sent.
        if (!switchStatesLoaded) {
            CustomToast2.makeToast(PostEditorActivityOld.this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        // This local postDescription shadows the field, so the baseline used by the watchers keeps
        // its original value.
        String postDescription = Base64Utils.encodeBase64(descriptionEditor.getText().toString());
        editPost(postDescription);
    }

    /**
     * isChecked is the comment switch's new state; the other three values are read from their
     * views and compared with the same baselines as in the watchers.
     */
    private void onDisableCommentChanged(CompoundButton button, boolean isChecked) {
        if (isChecked == commentDisabled && disableRepostSwitch.isChecked() == repostDisabled && descriptionEditor.getText().toString().equals(postDescription) && linkInput.getText().toString().equals(postLink)) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void onDisableRepostChanged(CompoundButton button, boolean isChecked) {
        if (isChecked == repostDisabled && disableCommentSwitch.isChecked() == commentDisabled && descriptionEditor.getText().toString().equals(postDescription) && linkInput.getText().toString().equals(postLink)) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes the toolbar arrow through onBackPressed, so it cancels the same way as system back.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }
}
