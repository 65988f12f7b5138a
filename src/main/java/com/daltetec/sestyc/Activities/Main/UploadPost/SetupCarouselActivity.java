/*
 * Shows the media URIs passed under "array_list" as swipeable pages with a dot indicator, and
 * collects a caption, a link and two switch settings for them. While the caption is typed, the
 * trailing @word is matched against the user's followings from ChatDatabaseHelper, and the matches
 * are offered in a list. Picking one rewrites the end of the caption. Finish Base64-encodes the
 * caption, launches UploadCarouselLoadingActivity with all the values, then reports OK and closes.
 * Back asks for confirmation and then closes with CANCELED.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import app.adapters2.MentionListAdapter;

import app.dialog2.ConfirmationDialog;

import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class SetupCarouselActivity extends AppCompatActivity implements MentionListAdapter.MentionListener, ConfirmationDialog.ConfirmationListener {

    ViewPager viewPager;
    ChatDatabaseHelper followingSource;
    ImageCarouselAdapter carouselAdapter;
    CircleIndicator pageIndicator;
    ImageView backButton, finishButton;
    EditText captionInput, linkInput;
    TextView stringCounter;

    RecyclerView mentionList;
    MentionListAdapter mentionAdapter;
    ArrayList<FollowingList> allFollowings;
    ArrayList<FollowingList> filteredFollowings;
    ArrayList<Uri> mediaUris = new ArrayList<>();
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onUploadResult
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_carousel);

        followingSource = new ChatDatabaseHelper(this);
        // The field's initial empty list is replaced by the extra before the adapter is built with
        // it.
        mediaUris = getIntent().getParcelableArrayListExtra("array_list");

        viewPager = findViewById(R.id.viewPager);
        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionBarFinish);
        pageIndicator = findViewById(R.id.viewPagerIndicator);
        captionInput = findViewById(R.id.captionInput);
        stringCounter = findViewById(R.id.stringCounter);
        linkInput = findViewById(R.id.linkInput);
        mentionList = findViewById(R.id.recyclerView);

        // Double taps on a page do nothing here.
        ImageCarouselAdapter.OnImageDoubleTapListener doubleTapListener = () -> emptyCallback();

        carouselAdapter = new ImageCarouselAdapter(this, mediaUris, null, 0, this, doubleTapListener);
        viewPager.setAdapter(carouselAdapter);

        pageIndicator.setViewPager(viewPager);
        // The indicator observes the adapter so its dots follow any change in page count.
        carouselAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());

        backButton.setOnClickListener(this::onBackClicked);
        finishButton.setOnClickListener(this::onFinishClicked);

        setupMentions();
    }

    private void setupMentions() {
        // filteredFollowings is a separate list held by the adapter. filterMentions refills it in
        // place, so it must stay the same object, while allFollowings is never changed.
        allFollowings = followingSource.getFollowingList();
        filteredFollowings = new ArrayList<>();
        filteredFollowings.addAll(allFollowings);

        mentionAdapter = new MentionListAdapter(this, filteredFollowings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mentionList.setLayoutManager(linearLayoutManager);
        mentionList.setItemAnimator(new DefaultItemAnimator());
        mentionList.setAdapter(mentionAdapter);

        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String captionString = s.toString();
                // The counter shows the length in UTF-16 chars, so a character outside the Basic
                // Multilingual Plane counts as two.
                int length = captionString.length();
                // Update length
                if (length == 0) {
                    stringCounter.setText("0");
                } else {
                    stringCounter.setText(String.valueOf(length));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String caption = s.toString();
                // Example: "hi @jo" yields "@jo", the @ is removed, and followings containing "jo"
                // are shown. A caption ending in a bare "@" yields an empty filter string, which
                // every username contains, so the whole list shows.
                String snippet = extractMentionQuery(caption);
                if (snippet.isEmpty() == false) {
                    snippet = snippet.replace("@", "");
                    filterMentions(snippet);
                } else {
                    mentionList.setVisibility(View.GONE);
                }
            }
        });
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    private static void emptyCallback() {

    }

    private void submitCarousel() {
        String caption = captionInput.getText().toString();
        String encodedCaption;
        // Base64.DEFAULT wraps long output with newlines and ends it with one, and the upload
        // screen receives the caption in that form.
        encodedCaption = Base64.encodeToString(caption.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

        // The link is passed as typed, without encoding.
        Intent uploadCarousel = UploadCarouselLoadingActivity.createIntent(this, mediaUris, encodedCaption, linkInput.getText().toString(), getCommentValue(), getRepostValue());
        activityLauncher.launch(uploadCarousel);
    }

    private String getRepostValue() {
        SwitchMaterial disableRepost = findViewById(R.id.disableRepost);

        // A checked switch gives "0"; an unchecked one gives "1".
        if (disableRepost.isChecked()) {
            return "0";
        } else {
            return "1";
        }
    }

    private String getCommentValue() {
        SwitchMaterial disableComment = findViewById(R.id.disableComment);

        // A checked switch gives "1"; an unchecked one gives "0".
        if (disableComment.isChecked()) {
            return "1";
        } else {
            return "0";
        }
    }

    private String extractMentionQuery(String input) {
        if (input.contains("@")) {
            String query = "";
            boolean foundMention = false;
            // Scans back from the end of the text, not from the cursor, collecting letters,
            // digits, dots, underscores and @. Any other character met before an @ ends the scan
            // with no query, so "hi @jo x" gives nothing.
            for (int i = input.length() - 1; i >= 0; i--) {
                if (String.valueOf(input.charAt(i)).matches("[a-zA-Z0-9._@]*")) { // Only alphanumerics, underscores, @ and dots can be part of a query
                    query = input.charAt(i) + query; // Append query
                    if (String.valueOf(input.charAt(i)).equals("@")) { // An @ must not directly follow another query character
                        // An @ preceded by another query character, as in "a@b", is not a mention.
                        // An @ preceded by anything else, as in "hi @jo", ends the scan with
                        // "@jo". An @ at index 0 is a mention, and the loop then runs out.
                        if (i > 0) { // make sure we're inside 0 and input length to prevent crashes
                            i--;
                            if (String.valueOf(input.charAt(i)).matches("[a-zA-Z0-9._@]*")) { // preceded by a query character, so this is no mention
                                return "";
                            } else { // nothing weird, let's just return the query now
                                foundMention = true;
                                break;
                            }
                        } else { // the @ starts the input
                            foundMention = true;
                        }
                    }
                } else {
                    return "";
                }
            }

            if (foundMention) { // it is a valid query alright!
                return query;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Returns the index of the last @, or 0 when there is none, which replaceMention treats like
     * an @ at the start.
     */
    private int findMentionStart(String input) {
        int start = 0;
        int length = input.length();

        for (int i = length - 1; i >= 0; i--) {
            if (String.valueOf(input.charAt(i)).equals("@")) {
                start = i;
                break;
            }
        }

        return start;
    }

    private void onUploadResult(ActivityResult result) {
        // Both OK and CANCELED from the upload screen are reported to this screen's caller as OK.
        if (result.getResultCode() == RESULT_OK || result.getResultCode() == RESULT_CANCELED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onFinishClicked(View v) {
        // This screen reports OK and finishes straight after launching the upload screen.
        submitCarousel();
        setResult(RESULT_OK);
        finish();
    }

    private void replaceMention(String input, String mention) {
        int start = findMentionStart(input);
        String newInput;
        // Example: "hi @jo" with "@joan " becomes "hi @joan ". With the @ at index 0, or no @ at
        // all, the whole caption becomes the mention.
        if (start > 0) {
            newInput = input.substring(0, start) + mention;
        } else {
            newInput = mention;
        }
        // setText fires the watcher again. The new text ends with a space, so the watcher finds no
        // query.
        captionInput.setText(newInput);
        captionInput.setSelection(newInput.length());
        mentionList.setVisibility(View.GONE);
    }

    private void filterMentions(String snippet) {
        filteredFollowings.clear();
        for (int i = 0; i < allFollowings.size(); i++) {
            // Matching is a case-sensitive substring test on the username.
            if (allFollowings.get(i).getUserName().contains(snippet)) {
                filteredFollowings.add(allFollowings.get(i));
            }
        }

        mentionAdapter.notifyDataSetChanged();
        if (filteredFollowings.isEmpty() == false) {
            mentionList.setVisibility(View.VISIBLE);
        } else {
            mentionList.setVisibility(View.GONE);
        }
    }

    /**
     * super is not called, so back never closes the screen directly. Confirming the dialog reaches
     * onConfirmed, which closes with CANCELED. If the dialog has no window, nothing is shown.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        Dialog exitWarningDialog = new ConfirmationDialog(this, getString(R.string.moment_editor_cancel_title), getString(R.string.moment_editor_cancel_message));
        if (exitWarningDialog.getWindow() != null) {
            exitWarningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitWarningDialog.show();
        }
    }

    @Override
    public void onUserSelected(String username) {
        // The trailing space ends the mention, so afterwards the scan finds no open query.
        String mention = "@" + username + " ";
        String input = captionInput.getText().toString();
        replaceMention(input, mention);
    }

    @Override
    public void onConfirmed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCancelled() {
    }
}
