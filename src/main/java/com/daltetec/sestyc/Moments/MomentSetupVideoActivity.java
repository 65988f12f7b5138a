/*
 * Prepares a video post: it shows a thumbnail, which can be tapped to preview the video, and
 * offers the same caption mention suggestions as the image screen. It also handles exclusive,
 * priced content. onCreate sets a duration-based default for exclusiveEligible, then a signed POST
 * to a content creator check may overwrite it. When the video qualifies, the exclusive controls
 * are revealed, and a price can be chosen in ContentCreatorSetPriceActivity, which returns through
 * request code 1001. The state held in exclusiveEligible, exclusiveEnabled and priceAmount is
 * written by these callbacks and read once by submitUpload, which passes the video path, caption,
 * link and flags to UploadMomentVideoService.
 */
package com.daltetec.sestyc.Moments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.ContentCreator.ContentCreatorSetPriceActivity;
import app.util.ChatDatabaseHelper;
import app.adapters2.MentionListAdapter;
import com.daltetec.sestyc.Activities.PlayVideoActivity;
import app.adapters2.PostDraft;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.Services.UploadMomentVideoService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentSetupVideoActivity extends AppCompatActivity implements MentionListAdapter.MentionListener, DeleteCommentDialog.DeleteCommentListener {
    ImageView backButton, finishButton, displayImage;
    PostDraft mediaHolder;
    EditText captionInput, linkInput;
    Bitmap thumbnail;
    SessionManager userSettings;

    RecyclerView mentionList;
    MentionListAdapter mentionAdapter;
    ArrayList<FollowingList> followings, filteredFollowings;
    ChatDatabaseHelper followingStore;

    /**
     * exclusiveEligible is first set from a 60000 ms minimum in onCreate and is overwritten only
     * if the server reports a content creator; exclusiveEnabled mirrors the exclusive switch.
     */
    boolean exclusiveEligible = false, exclusiveEnabled = false;
    /**
     * 0 means no price has been chosen yet; the switch listener and onActivityResult rely on that.
     */
    int priceAmount = 0;
    LinearLayout exclusiveContentContainer, priceContainer;
    RelativeLayout setPriceButtonContainer;
    TextView setPriceButton, priceDisplay;
    Switch exclusiveContentSwitch;

    public void onAdapterUpdated() {}

    private void openVideoPreview() {
        Intent playVideoIntent = new Intent(this, PlayVideoActivity.class);
        // Passes a file path taken from the draft URI, not the URI itself.
        playVideoIntent.putExtra("video_path", mediaHolder.getImageUri().getPath());
        startActivity(playVideoIntent);
        overridePendingTransition(0, 0);
    }

    private void replaceMention(String text, String newReplace) {
        int lastAtPosition = lastAtIndex(text);
        Log.e("proccesed_string", text);
        String replacedString;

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

    /**
     * Case-sensitive substring filter into the list the adapter holds, followed by a notify; with
     * no matches the list is hidden.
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
                // Empty unless the caption currently ends in an '@' token, in which case
                // suggestions are filtered by the name after the '@'.
                String query = extractMentionQuery(text);

                if (query.length() > 0) {
                    filterFollowings(query.replace("@", ""));
                } else {
                    mentionList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dark style when the app setting or the default night mode asks for it, light otherwise; must
     * run before super.onCreate.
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

    private void submitUpload() {
       // Unlike the image screen, the caption goes through TextFormatter rather than being
       // Base64-encoded here.
       String finalFormattedCaption = TextFormatter.formatCaption(captionInput.getText().toString());

        // Sends eligibility, switch state and price separately, so exclusiveEnabled and
        // priceAmount reach the service as last set even when exclusiveEligible is false.
        UploadMomentVideoService.startUpload(this, mediaHolder.getImageUri().getPath(), finalFormattedCaption, "",
                linkInput.getText().toString(), commentFlag(), repostFlag(), exclusiveEligible, exclusiveEnabled, priceAmount);

        setResult(RESULT_OK);
        overridePendingTransition(0, 0);
        finish();
    }


    private String extractMentionQuery(String text) {
        String query = "";
        if (text.contains("@")) {
            for (int i = text.length() -1; i >= 0; i--) {
                String character = String.valueOf(text.charAt(i));

                if (character.matches("[a-zA-Z0-9._@]*")) {
                    query = character + query;
                    if (character.equals("@")) {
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
     * Index of the last '@', or 0 when none exists; replaceMention treats 0 as "replace
     * everything".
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

    /**
     * Builds the thumbnail from the URI's path, so the draft must point to a local file;
     * ThumbnailUtils returns null when it cannot decode, which leaves the image view empty.
     */
    private Bitmap createThumbnail(Uri uri) {
        return ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both price launchers use 1001, so either path lands here.
        if (requestCode == 1001) { // from ContentCreatorSetPriceActivity
            if (resultCode == RESULT_OK && data != null) {
                setPriceButtonContainer.setVisibility(View.GONE);
                priceContainer.setVisibility(View.VISIBLE);

                // Falls back to 5000 if the price screen returns no value, and formats the amount
                // in the Indonesian currency locale.
                priceAmount = data.getIntExtra("current_price", 5000);
                NumberFormat formatRp = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                priceDisplay.setText(formatRp.format(priceAmount));
            }
        }
    }

    /**
     * These views are bound only here, after eligibility is confirmed, so the price callbacks that
     * use them can only run once this has executed.
     */
    private void showExclusiveContentControls() {
        exclusiveContentContainer = findViewById(R.id.exclusiveContentContainer);
        exclusiveContentSwitch = findViewById(R.id.exclusiveContent);
        setPriceButtonContainer = findViewById(R.id.setPriceButtonContainer);
        setPriceButton = findViewById(R.id.setPriceButton);
        priceContainer = findViewById(R.id.priceContainer);
        priceDisplay = findViewById(R.id.priceDisplay);

        exclusiveContentContainer.setVisibility(View.VISIBLE);
        // Checking shows the stored price if one exists, otherwise the set-price button;
        // unchecking hides both, but the stored price is kept.
        exclusiveContentSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            exclusiveEnabled = isChecked;
            if (isChecked) {
                if (priceAmount > 0) {
                    setPriceButtonContainer.setVisibility(View.GONE);
                    priceContainer.setVisibility(View.VISIBLE);
                } else {
                    priceContainer.setVisibility(View.GONE);
                    setPriceButtonContainer.setVisibility(View.VISIBLE);
                }
            } else {
                setPriceButtonContainer.setVisibility(View.GONE);
                priceContainer.setVisibility(View.GONE);
            }
        });

        // The set-price button and the price display both reopen the price screen with the current
        // amount.
        setPriceButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, ContentCreatorSetPriceActivity.class);
            intent.putExtra("current_price", priceAmount);
            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });

        priceContainer.setOnClickListener(view -> {
            Intent intent = new Intent(this, ContentCreatorSetPriceActivity.class);
            intent.putExtra("current_price", priceAmount);
            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });
    }

    /**
     * Shows a loading view, sends a signed POST and hides the loading view on both success and
     * error. Only a creator flag of 1 makes the video's duration in milliseconds be compared
     * directly with video_length_min, e.g. 45000 against 30000 makes it eligible. Otherwise the
     * onCreate default stands.
     */
    private void checkContentCreatorStatus() {
        RelativeLayout loadingContentCreatorStatus = findViewById(R.id.contentCreatorLoading);

        loadingContentCreatorStatus.setVisibility(View.VISIBLE);

        String timeStamp = RequestSigner.getTimeStamp();
        // The timestamp and signature are computed once, so the same pair is sent in the
        // parameters.
        String signature = RequestSigner.sign(timeStamp, userSettings.getSigningKey(), userSettings.getUserId());

        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, "https://app.example/api/content_creator_check.php", response -> {
            loadingContentCreatorStatus.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                int isApplicable = object.getInt("is_content_creator");

                if (isApplicable == 1) {
                    int videoDuration = getVideoDurationMs(mediaHolder.getImageUri());
                    int minDuration = object.getInt("video_length_min");
                    exclusiveEligible = videoDuration >= minDuration;
                    if (exclusiveEligible) { // applicable and meets min duration eligibilty
                        TextView exclusiveContentMessage = findViewById(R.id.exclusiveContentMessage);

                        // Picks message_eng when the app's lang resource is "eng", and message_ind
                        // for any other language.
                        if (getString(R.string.lang).equals("eng")) {
                            exclusiveContentMessage.setText(object.getString("message_eng"));
                        } else {
                            exclusiveContentMessage.setText(object.getString("message_ind"));
                        }
                        exclusiveContentMessage.setVisibility(View.VISIBLE);
                        showExclusiveContentControls();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> loadingContentCreatorStatus.setVisibility(View.GONE)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", userSettings.getUserId());
                params.put("session_key", userSettings.getSessionKey());
                params.put("user_id", userSettings.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                return params;
            }
        });
    }

    /**
     * A checked "disable repost" switch yields "0", an unchecked one "1".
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
     * Opposite polarity: a checked "disable comment" switch yields "1", an unchecked one "0".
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

    /**
     * Reads the duration metadata, a millisecond string, and narrows it to int. The retriever is
     * released in finally even when parsing fails. Any failure, such as missing metadata making
     * Long.parseLong throw, is rethrown unchecked, so it propagates out of onCreate or the
     * response callback.
     */
    private int getVideoDurationMs(Uri videoUri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this, videoUri);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // time contains duration as string in milliseconds
                long duration = Long.parseLong(time);
                return (int) duration;
            } finally {
                retriever.release();
            }
        } catch (Throwable throwable) {
            // any failure is passed on to the caller unchecked
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be in place before super.onCreate and setContentView inflate the
        // layout.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_setup_video);

        mediaHolder = new PostDraft(this);
        userSettings = new SessionManager(this);
        followingStore = new ChatDatabaseHelper(MomentSetupVideoActivity.this);

        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionBarFinish);
        displayImage = findViewById(R.id.displayImage);
        captionInput = findViewById(R.id.captionInput);
        linkInput = findViewById(R.id.linkInput);
        mentionList = findViewById(R.id.recyclerView);

        thumbnail = createThumbnail(mediaHolder.getImageUri());
        displayImage.setImageBitmap(thumbnail);

        displayImage.setOnClickListener(view -> openVideoPreview());
        backButton.setOnClickListener(view -> onBackPressed());
        finishButton.setOnClickListener(view -> submitUpload());

        // Requires captionInput and mentionList from the lookups above.
        setupMentionList();

        // Volley delivers the response on the main thread after onCreate returns, so the default
        // below is set first and the server result can then overwrite it.
        checkContentCreatorStatus();

        // default eligibility by video length until the content creator check responds
        exclusiveEligible = getVideoDurationMs(mediaHolder.getImageUri()) >= 60000;
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog instead of closing, and it is shown only when the
        // dialog has a window.
        Dialog deleteCommentDialog = new DeleteCommentDialog(MomentSetupVideoActivity.this ,getString(R.string.moment_editor_cancel_title), getString(R.string.moment_editor_cancel_message));
        if (deleteCommentDialog.getWindow() != null) {
            deleteCommentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteCommentDialog.show();
        }
    }

    @Override
    public void onExitConfirmed() {
        // Ends without setResult, leaving the caller with the default cancelled result.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onUserSelected(String selectedName) {
        // The "@name " text with its trailing space closes the mention, so the watcher hides the
        // list after replacement.
        replaceMention(captionInput.getText().toString(), "@" + selectedName + " ");
    }

    /**
     * Throws the given Throwable unchanged through an unchecked generic cast. At the call site T
     * is taken as RuntimeException, so checked exceptions need no throws clause, and the return
     * type lets callers write throw rethrow(t) to end a method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
