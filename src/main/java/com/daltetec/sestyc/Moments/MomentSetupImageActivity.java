/*
 * Collects the caption, link, tagged friends and comment/repost switches for the image in
 * PostDraft, then hands them to UploadMomentImageService. Typing in the caption runs
 * extractMentionQuery on each edit, and filterFollowings narrows the shared list shown by
 * MentionListAdapter; picking a user calls back into onUserSelected, which rewrites the caption
 * through replaceMention. The tag picker is started with request code 0, and its result replaces
 * taggedFriends. In onCreate, applyTheme has to run before super.onCreate, and the views have to
 * be bound before setupMentionList attaches its watcher. Back asks for confirmation through
 * DeleteCommentDialog, and the activity closes only from onExitConfirmed.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ChatDatabaseHelper;
import app.adapters2.MentionListAdapter;
import app.adapters2.PostDraft;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.Services.UploadMomentImageService;
import com.sinch.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Lets the user add a caption, link, tagged friends and comment/repost switches to the image held
 * in PostDraft. It then starts UploadMomentImageService and closes.
 */
public class MomentSetupImageActivity extends AppCompatActivity implements MentionListAdapter.MentionListener, DeleteCommentDialog.DeleteCommentListener {
    ImageView backButton, finishButton, displayImage;
    PostDraft mediaHolder;
    ChatDatabaseHelper followingStore;
    EditText captionInput, linkInput;
    /**
     * Sent as an extra to MomentTagActivity and replaced wholesale by the list it returns;
     * serialized to JSON only on submit.
     */
    ArrayList<SelectedFriend> taggedFriends = new ArrayList<>();
    TextView tagPeopleButton;

    RecyclerView mentionList;
    MentionListAdapter mentionAdapter;
    /**
     * followings is loaded once from the database; filteredFollowings is the list object the
     * adapter holds, so it must be refilled in place, never reassigned.
     */
    ArrayList<FollowingList> followings, filteredFollowings;

    public void onAdapterUpdated() {}


    /**
     * Inverted switch: a checked "disable repost" switch yields "0", an unchecked one "1".
     */
    private String repostFlag() {
        String isEnabled;
        Switch disableRepost = findViewById(R.id.disableRepost);

        if (disableRepost.isChecked()) {
            isEnabled = "0";
        } else {
            isEnabled = "1";
        }

        return isEnabled;
    }

    /**
     * Opposite polarity to repostFlag: a checked "disable comment" switch yields "1", an unchecked
     * one "0".
     */
    private String commentFlag() {
        String isEnabled;
        Switch disableComment = findViewById(R.id.disableComment);

        if (disableComment.isChecked()) {
            isEnabled = "1";
        } else {
            isEnabled = "0";
        }

        return isEnabled;
    }

    private String extractMentionQuery(String text) {
        String query = "";
        if (text.contains("@")) {
            for (int i = text.length() -1; i >= 0; i--) {
                String character = String.valueOf(text.charAt(i));

                if (character.matches("[a-zA-Z0-9._@]*")) {
                    query = character + query;
                    if (character.equals("@")) {
                        // An '@' at index 0 has nothing before it and is always a valid mention
                        // start.
                        if (i > 0) {
                            i--;
                            String previousCharacter = String.valueOf(text.charAt(i));
                            if (previousCharacter.matches("[a-zA-Z0-9._@]*")) {
                                query = "";
                            }
                        }
                        break;
                    }
                } else {
                    query = "";
                    break;
                }
            }
        }
        return query;
    }

    /**
     * Returns the index of the last '@', or 0 when there is none, so 0 also covers an '@' at the
     * very start.
     */
    private int lastAtIndex(String text) {
        int position = 0;
        for (int i = text.length() - 1; i >= 0; i--) {
            String character = String.valueOf(text.charAt(i));
            if (character.equals("@")) {
                position = i;
                break;
            } else {
                continue;
            }
        }
        return position;
    }

    private void replaceMention(String text, String newReplace) {
        int lastAtPosition = lastAtIndex(text);
        Log.e("proccesed_string", text);
        String replacedString;

        // Position 0 means either no '@' or an '@' at the start; both replace the whole caption.
        if (lastAtPosition > 0) {
            String temp = text.substring(0, lastAtPosition);
            replacedString = temp + newReplace;
        } else {
            replacedString = newReplace;
        }
        Log.e("proccesed_string2", replacedString);
        captionInput.setText(replacedString);
        captionInput.setSelection(replacedString.length());
        mentionList.setVisibility(View.GONE);
    }

    @Override
    public void onUserSelected(String selectedName) {
        // The trailing space ends the mention token, so further typing does not reopen suggestions
        // for it.
        replaceMention(captionInput.getText().toString(), "@" + selectedName + " ");
    }

    /**
     * Case-sensitive substring match on user names; an empty result hides the suggestion list.
     */
    private void filterFollowings(String userName) {
        filteredFollowings.clear();

        for (int i = 0; i < followings.size(); i++) {
            if (followings.get(i).getUserName().contains(userName)) {
                filteredFollowings.add(followings.get(i));
            }
        }

        mentionAdapter.notifyDataSetChanged();
        if (filteredFollowings.size() > 0) {
            mentionList.setVisibility(View.VISIBLE);
        } else {
            mentionList.setVisibility(View.GONE);
        }
    }

    private void setupMentionList() {
        followings = followingStore.getFollowingList();
        filteredFollowings = new ArrayList<>();
        filteredFollowings.addAll(followings);
        // The adapter keeps a reference to filteredFollowings, which is why filterFollowings
        // mutates that list and then notifies.
        mentionAdapter = new MentionListAdapter(this, filteredFollowings);

        RecyclerView.LayoutManager mentionLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mentionLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        mentionList.setLayoutManager(mentionLayoutManager);
        mentionList.setItemAnimator(new DefaultItemAnimator());
        mentionList.setAdapter(mentionAdapter);

        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString();
                String query = extractMentionQuery(text);

                if (query.length() > 0) {
                    // A non-empty query always begins with '@', which is stripped before matching
                    // user names.
                    filterFollowings(query.replace("@", ""));
                } else {
                    mentionList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Chooses the dark style if either the app setting or the default night mode asks for it;
     * otherwise the light style.
     */
    private void applyTheme() {
        SessionManager settings = new SessionManager(this);
        if (settings.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    private void openTagPicker() {
        Intent intent = new Intent(this, MomentTagActivity.class);
        intent.putExtra("selected_friends", taggedFriends);
        // Request code 0 is the one onActivityResult checks for the tag picker result.
        startActivityForResult(intent, 0);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            // A cancelled picker or missing data leaves the previous tags and the button label
            // unchanged.
            if (resultCode == RESULT_OK && data != null) {
                taggedFriends = (ArrayList<SelectedFriend>) data.getSerializableExtra("selected_friends");
                Gson gson = new Gson();

                if (taggedFriends.size() > 0) {
                    Log.e("taggedCukPP", taggedFriends.get(0).getDisplayPicture());
                    Log.e("taggedCuk", gson.toJson(taggedFriends));
                    // The label shows the tag count between two localized strings, e.g. three
                    // friends gives the base text followed by a count of 3 in parentheses.
                    tagPeopleButton.setText(getString(R.string.tag_people_text) + "(" + getString(R.string.tagged_person_1) + " " + String.valueOf(taggedFriends.size()) + " " + getString(R.string.tagged_person_2) + ")");
                } else {
                    tagPeopleButton.setText(getString(R.string.tag_people_text));
                }
            }
        }
    }

    private void submitUpload() {
        String finalFormattedCaption;
        try {
            // The caption is UTF-8 encoded and then Base64-encoded with DEFAULT flags, so the
            // output includes line breaks; if UTF-8 is reported unsupported, an empty caption is
            // sent.
            byte[] captionBytes = captionInput.getText().toString().getBytes("UTF-8");
            finalFormattedCaption = Base64.encodeToString(captionBytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalFormattedCaption = "";
        }

        Gson gson = new Gson();
        UploadMomentImageService.startUpload(this, finalFormattedCaption, "", "",
                linkInput.getText().toString(), gson.toJson(taggedFriends), commentFlag(), repostFlag());

        // Set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);

        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before the layout is inflated, or the
        // view keeps the manifest theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_setup_image);

        mediaHolder = new PostDraft(this);
        followingStore = new ChatDatabaseHelper(MomentSetupImageActivity.this);

        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionBarFinish);
        displayImage = findViewById(R.id.displayImage);
        captionInput = findViewById(R.id.captionInput);
        linkInput = findViewById(R.id.linkInput);
        tagPeopleButton = findViewById(R.id.tagPeopleButton);
        mentionList = findViewById(R.id.recyclerView);

        displayImage.setImageURI(mediaHolder.getImageUri());

        backButton.setOnClickListener(view -> onBackPressed());
        finishButton.setOnClickListener(view -> submitUpload());
        tagPeopleButton.setOnClickListener(view -> openTagPicker());

        // Needs captionInput and mentionList bound above.
        setupMentionList();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog; it is shown only when
        // the dialog has a window to style.
        Dialog deleteCommentDialog = new DeleteCommentDialog(MomentSetupImageActivity.this ,getString(R.string.moment_editor_cancel_title), getString(R.string.moment_editor_cancel_message));
        if (deleteCommentDialog.getWindow() != null) {
            deleteCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteCommentDialog.show();
        }
    }

    @Override
    public void onExitConfirmed() {
        // Finishes without setResult, so the caller gets the default cancelled result.
        finish();
        overridePendingTransition(0, 0);
    }
}
