/*
 * Lets the user caption a drafted image, mention followed users from an inline suggestion list,
 * tag friends on a separate screen and set comment and repost options, then upload the image and
 * pass the resulting URL and post settings to a loading screen. onCreate applies the theme, binds
 * the views, shows the draft image and calls setupViews, which loads the following list and
 * attaches a caption watcher. The watcher pulls the partial mention at the end of the caption and
 * narrows filteredFriends, the list the adapter shows, and picking a suggestion rewrites that
 * mention. selectedFriends holds the tag screen's result and is sent as JSON on submit. An OK
 * result from the loading screen closes this activity with RESULT_OK.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.MentionListAdapter;
import app.adapters2.PostDraft;
import app.dialog2.ConfirmationDialog;
import app.util.ChatDatabaseHelper;
import app.util.ImageUploader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Moments.MomentTagActivity;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public class SetupImageActivity extends AppCompatActivity implements MentionListAdapter.MentionListener, ConfirmationDialog.ConfirmationListener {

    PostDraft postDraft;
    UserPrefs userPrefs;
    ChatDatabaseHelper followingRepo;

    ImageView
            backButton,
            finishButton,
            displayImage;
    TextInputEditText
            captionInput;
    TextView
            peopleTaggedText,
            tagPeopleLabel,
            stringCounter;
    MaterialCardView tagPeopleButton;
    EditText linkInput;
    RecyclerView friendList;
    MentionListAdapter friendAdapter;

    ArrayList<FollowingList> followingFriends;
    /**
     * Holds the same list instance that is given to the adapter, so filterFriends changes it in
     * place and only notifies; assigning a new list here would leave the adapter showing the old
     * one.
     */
    ArrayList<FollowingList> filteredFriends;
    /**
     * Starts empty so openTagPeople and submitPost can send a valid, zero-length selection before
     * the tag screen has ever returned.
     */
    ArrayList<SelectedFriend> selectedFriends = new ArrayList<>();

    /**
     * Registered in a field initializer because launchers must be registered before the activity
     * is started; it is used for the loading screen launched after a successful upload.
     */
    ActivityResultLauncher<Intent> tagResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onTagResult(result);
            });

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Back does not call super: leaving happens only if the user confirms in this dialog,
        // which then calls onConfirmed.
        ConfirmationDialog dialog = new ConfirmationDialog(this, getString(R.string.moment_editor_cancel_title), getString(R.string.moment_editor_cancel_message));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    // Utils

    // Returns the mention being typed at the end of the text, or an empty string if there is none.
    private String extractMentionQuery(String msg) {
        // Walks backward from the end, collecting characters from the allowed set until it reaches
        // an '@'. Any other character first, such as a space, gives "". Example: "hi @jo" collects
        // "o", "j", "@", and the space before '@' keeps the result "@jo"; "a@jo" gives "" because
        // 'a' sits right before '@', so e-mail-like text is not treated as a mention. An '@' at
        // index 0 skips the neighbour check and keeps the result.
        if (msg.contains("@")) {
            StringBuilder a = new StringBuilder();
            for (int i = msg.length() - 1; i >= 0; i--) {
                if (String.valueOf(msg.charAt(i)).matches("[a-zA-Z0-9._@]*")) {
                    a.insert(0, msg.charAt(i));
                    if (String.valueOf(msg.charAt(i)).equals("@") && i > 0) {
                        if (String.valueOf(msg.charAt(i - 1)).matches("[a-zA-Z0-9._@]*")) {
                            a = new StringBuilder();
                            break;
                        }
                        break;
                    }
                } else {
                    a = new StringBuilder();
                    break;
                }
            }
            return a.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the index of the last '@', or 0 when there is none, so 0 also means the whole text
     * is replaced.
     */
    private int findMentionStart(String msg) {
        int mentionIndex = 0;
        for (int i = msg.length() - 1; i >= 0; i--) {
            if (String.valueOf(msg.charAt(i)).equals("@")) {
                mentionIndex = i;
                break;
            }
        }
        return mentionIndex;
    }

    private void replaceMention(String text, String username) {
        try {
            int mentionStart = findMentionStart(text);
            String newCaption;
            if (mentionStart > 0) {
                newCaption = text.substring(0, mentionStart);
            } else {
                newCaption = "";
            }
            newCaption += username;
            captionInput.setText(newCaption);
            captionInput.setSelection(newCaption.length());
            friendList.setVisibility(View.GONE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterFriends(String query) {
        filteredFriends.clear();
        for (int i = 0; i < followingFriends.size(); i++) {
            // Case-sensitive substring match; an empty query matches every followed user.
            if (followingFriends.get(i).getUserName().contains(query)) {
                filteredFriends.add(followingFriends.get(i));
            }
        }
        friendAdapter.notifyDataSetChanged();
        // The suggestion list is shown only while at least one user matches.
        if (!filteredFriends.isEmpty()) {
            friendList.setVisibility(View.VISIBLE);
        } else {
            friendList.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the views are bound in onCreate, since it uses friendList and captionInput.
     */
    private void setupViews() {
        followingFriends = followingRepo.getFollowingList();
        filteredFriends = new ArrayList<>();
        filteredFriends.addAll(followingFriends);
        friendAdapter = new MentionListAdapter(this, filteredFriends);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        friendList.setLayoutManager(layoutManager);
        friendList.setItemAnimator(new DefaultItemAnimator());
        friendList.setAdapter(friendAdapter);

        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the caption's character count, with no upper limit here.
                int textLength = s.toString().length();
                if (textLength == 0) {
                    stringCounter.setText("0");
                } else {
                    stringCounter.setText(String.valueOf(textLength));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String mentionQuery = extractMentionQuery(s.toString());
                if (!mentionQuery.isEmpty()) {
                    // Strips the '@' so "@jo" filters by "jo"; a bare "@" becomes "" and lists
                    // everyone followed.
                    mentionQuery = mentionQuery.replace("@", "");
                    filterFriends(mentionQuery);
                } else {
                    friendList.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Dark theme is used when the app preference or the default night mode asks for it; it is
     * called before super.onCreate so the theme is in place before the layout is inflated.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void openTagPeople() {
        Intent intent = new Intent(this, MomentTagActivity.class);
        // Passes the current selection so the tag screen opens with it; the answer comes back to
        // onActivityResult under request code 0.
        intent.putExtra("selected_friends", selectedFriends);
        intent.putExtra("selected_count", String.valueOf(selectedFriends.size()));
        intent.putExtra("upload_type", "photo");
        startActivityForResult(intent, 0);
    }

    /**
     * Hides the finish button and shows progress while the draft file uploads. On success, the
     * loading screen gets the URL, caption, link, tags as JSON, both flags and post type 1. On
     * failure, the button returns and a connection toast is shown.
     */
    private void submitPost() {
        ImageView finishButton = findViewById(R.id.actionBarFinish);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        finishButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Gson gson = new Gson();

        ImageUploader.create(getApplicationContext())
                .setFilePath(postDraft.getFilePath())
                .setContentTypeQuery("content")
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        tagResultLauncher.launch(UploadLoadingActivity.Launcher
                                .createImageIntent(
                                        SetupImageActivity.this,
                                        url,
                                        Objects.requireNonNull(captionInput.getText()).toString(),
                                        linkInput.getText().toString(),
                                        gson.toJson(selectedFriends),
                                        getCommentFlag(),
                                        getRepostFlag(),
                                        1));
                    }

                    @Override
                    public void onFailure() {
                        finishButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.unstable_connection), Toast.LENGTH_SHORT).show();
                    }
                }).upload();
    }

    // Intent callback

    private void onTagResult(ActivityResult result) {
        // Any result other than OK puts the finish button back so the user can try again.
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            finishButton.setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    //Listeners

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onFinishClicked(View v) {
        submitPost();
    }

    private void onTagClicked(View v) {
        openTagPeople();
    }

    // "1" when reposts are allowed
    private String getRepostFlag() {
        SwitchMaterial disableRepost = findViewById(R.id.disableRepost);
        // A checked switch means reposts are disabled, so the flag is the inverse of the switch
        // state.
        if (disableRepost.isChecked()) {
            return "0";
        } else {
            return "1";
        }
    }

    // "1" when comments are disabled
    private String getCommentFlag() {
        SwitchMaterial disableComment = findViewById(R.id.disableComment);
        // Unlike the repost flag, this one follows the switch state directly.
        if (disableComment.isChecked()) {
            return "1";
        } else {
            return "0";
        }
    }

    //.. interface Callback

    @Override
    public void onConfirmed() {
        // Confirming the cancel dialog ends the screen with RESULT_CANCELED and no exit animation.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onUserSelected(String mention) {
        // Wraps the chosen name as "@name " so the trailing space ends the mention.
        replaceMention(Objects.requireNonNull(captionInput.getText()).toString(), "@" + mention + " ");
    }

    //Override

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                // Replaces the selection with the list the tag screen returned; the count and
                // label are shown only when at least one friend is tagged.
                selectedFriends = (ArrayList<SelectedFriend>) data.getSerializableExtra("selected_friends");
                if (!selectedFriends.isEmpty()) {
                    peopleTaggedText.setText(String.valueOf(selectedFriends.size()));
                    peopleTaggedText.setVisibility(View.VISIBLE);
                    tagPeopleLabel.setVisibility(View.VISIBLE);
                } else {
                    peopleTaggedText.setVisibility(View.GONE);
                    tagPeopleLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_image);

        // Created before any view work, because the draft supplies the displayed image URI and
        // later the upload file path.
        postDraft = new PostDraft(this);
        userPrefs = new UserPrefs(getApplicationContext());
        followingRepo = new ChatDatabaseHelper(this);

        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionBarFinish);
        displayImage = findViewById(R.id.displayImage);
        captionInput = findViewById(R.id.captionInput);
        stringCounter = findViewById(R.id.stringCounter);
        linkInput = findViewById(R.id.linkInput);
        tagPeopleButton = findViewById(R.id.tagPeopleButton);
        peopleTaggedText = findViewById(R.id.peopleTagged);
        tagPeopleLabel = findViewById(R.id.tagPeople);
        friendList = findViewById(R.id.recyclerView);

        // Shows the local image from the draft while the caption is written; nothing is uploaded
        // until finish is tapped.
        displayImage.setImageURI(postDraft.getImageUri());

        backButton.setOnClickListener(this::onBackClicked);
        finishButton.setOnClickListener(this::onFinishClicked);
        tagPeopleButton.setOnClickListener(this::onTagClicked);

        setupViews();
    }
}
