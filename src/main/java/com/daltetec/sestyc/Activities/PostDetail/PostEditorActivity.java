/*
 * Screen for editing one post, identified by the post id in its intent. onCreate binds the views
 * and calls init, which fetches the post; bindPostData then shows the author and media (one image
 * or a swipeable carousel), fills the caption and link, and calls loadPostSettings for the comment
 * and repost flags. The loaded caption, link and flags form a baseline. updateSaveButtonVisibility
 * shows the finish button only when an input differs from that baseline and the flags have
 * arrived. savePost sends the edit and EditPostListener handles the reply, while the delete button
 * opens a dialog that closes this screen after the post is deleted.
 */
package com.daltetec.sestyc.Activities.PostDetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.dialog2.DeletePostDialog;
import app.util.ActivityHelper;
import app.util.Base64Utils;
import app.util.CustomToast;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEditorActivity extends AppCompatActivity {

    /**
     * Intent extra keys; createIntent fills all three and initFields reads them back.
     */
    public static String EXTRA_POST_ID = "post_id";
    public static String EXTRA_USER_NAME = "user_name";
    public static String EXTRA_DISPLAY_PICTURE = "display_picture";

    private boolean isDarkMode = false;

    private UserPrefs userPrefs;

    /**
     * Package-visible so EditPostListener can return it to the caller; it is read from the intent
     * and sent with every request.
     */
    String postId;

    private ImageView singlePhotoView;
    private ViewPager carouselPager;

    private Switch commentSwitch;
    private Switch repostSwitch;

    private LinearLayout commentContainer;
    private LinearLayout repostContainer;

    /**
     * Package-visible because EditPostListener reads its text to build the result intent.
     */
    EditText captionInput;

    private EditText linkInput;

    private ImageView finishButton;
    private TextView deleteButton;
    /**
     * Save spinner, shown by savePost and hidden by EditPostListener on both success and error;
     * the first-load spinner is a separate view used in init.
     */
    ProgressBar progressBar;
    /**
     * Baseline caption (already decoded) and link as loaded; updateSaveButtonVisibility compares
     * the inputs against these.
     */
    private String description;
    private String link;
    private String owner;
    /**
     * File name of the single photo, or of the first carousel image for type 103.
     */
    private String postPicture = "";
    private String displayName, displayPicture;

    /**
     * Baseline flags from the server: the comment flag is true when comments are off, and the
     * repost flag is true when reposting is not allowed.
     */
    private boolean commentDisabled = false;
    private boolean repostDisabled = false;
    /**
     * Stays false until the settings reply parses, which keeps the save button hidden.
     */
    private boolean settingsLoaded = false;

    /**
     * Fills the screen from the post-detail reply, and the server's name and picture replace the
     * intent values. Post types 104 and 105 leave the screen at once, before settings load or
     * listeners attach. Other unlisted types show no media but still get the edit form.
     */
    @SuppressLint("SetTextI18n")
    private void bindPostData(JSONObject json) throws JSONException
    {
        owner = json.getString("owner");

        View contentContainer = findViewById(R.id.contentContainer);
        View singlePhotoContainer = findViewById(R.id.singlePhotoContainer);
        View carouselContainer = findViewById(R.id.carouselContainer);
        View repostContainer = findViewById(R.id.repostedPostContainer);

        displayName = json.getString("display_name");
        displayPicture = json.getString("display_picture");

        bindDisplayPicture();

        // The type arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException rather than JSONException.
        int postType = Integer.parseInt(json.getString("post_type"));

        switch (postType) {
            case 104:
            case 105: {
                // these post types go straight back
                onBackPressed();
                return;
            }
            case 101:
            case 102: {
                contentContainer.setVisibility(View.VISIBLE);
                singlePhotoContainer.setVisibility(View.VISIBLE);

                postPicture = json.getString("post_picture");

                // Two loads: the compressed image with a placeholder goes into the secondary view,
                // and the full file goes into the main photo view.
                ImageView singlePhotoSecondary = findViewById(R.id.singlePhotoSecondary);

                ImageLoader.with(getApplicationContext())
                        .setUrl("https://storage.example/main/compressed-image/" + postPicture)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(singlePhotoSecondary);

                ImageLoader.with(getApplicationContext())
                        .setUrl("https://storage.example/main/content-file/" + postPicture)
                        .into(singlePhotoView);

                break;
            }
            case 103: {
                contentContainer.setVisibility(View.VISIBLE);
                carouselContainer.setVisibility(View.VISIBLE);

                CircleIndicator indicator = findViewById(R.id.viewPagerIndicator);
                TextView counter = findViewById(R.id.viewPagerCounter);

                // A malformed list gives only the elements parsed before the error.
                ArrayList<String> results = parsePictureList(json.getString("post_picture"));
                postPicture = results.get(0);

                ImageCarouselAdapter carouselAdapter = new ImageCarouselAdapter(
                        this, null, results, 1, this,
                        new ImageCarouselAdapter.OnImageDoubleTapListener() {
                            @Override
                            public void onDoubleTap() {

                            }
                        }
                );

                carouselPager.setAdapter(carouselAdapter);

                // The counter is one-based; onPageSelected gets a zero-based index, so selecting
                // index 2 of 5 pages shows "3/5".
                counter.setText("1/" + carouselAdapter.getCount());

                carouselPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        counter.setText((i + 1) + "/" + carouselAdapter.getCount());
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // Attached after the adapter is set, because the indicator takes its page count
                // from the pager's adapter.
                indicator.setViewPager(carouselPager);

                break;
            }
            default:
                break;
        }

        ImageView taggedButton = findViewById(R.id.taggedButton);
        taggedButton.setVisibility(View.GONE);

        // Volley delivers this reply on the main thread after this method returns, so the
        // listeners attached below are already in place when it arrives.
        loadPostSettings();

        {
            // The caption arrives Base64-encoded and is kept decoded as the baseline; savePost
            // encodes it again.
            description = Base64Utils.decodeBase64(json.getString("post_description"));
            link = json.getString("link");

            // The text is set before the watchers are added, so filling the fields does not
            // trigger the change check.
            captionInput.setText(description);
            linkInput.setText(link);

            captionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateSaveButtonVisibility();
                }
            });

            linkInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateSaveButtonVisibility();
                }
            });

            // Every input change re-runs the change check, so undoing an edit hides the save
            // button again.
            commentSwitch.setOnCheckedChangeListener(this::onCommentSwitchChanged);
            repostSwitch.setOnCheckedChangeListener(this::onRepostSwitchChanged);

            finishButton.setOnClickListener(this::savePost);
            deleteButton.setOnClickListener(this::showDeleteDialog);
        }
    }

    /**
     * Failure toast, also called by EditPostListener: long duration, shown at the bottom and
     * raised by 100.
     */
    final void showFailedToast(String message) {
        CustomToast.make(getApplicationContext())
                .setMessage(message)
                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_LONG)
                .withGravity(Gravity.BOTTOM)
                .setPaddingBottom(100)
                .show();
    }

    /**
     * Turns a JSON array string of picture names into a list. On a parse error it logs and returns
     * the items read so far, which is an empty list if the string is not an array at all.
     */
    private ArrayList<String> parsePictureList(String data) {
        ArrayList<String> results = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(data);

            for (int i = 0; i < array.length(); i++) {
                results.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Fetches the post's comment and repost settings. A network error or an unparseable reply
     * leaves settingsLoaded false, so the switch rows stay hidden and the save button never
     * appears.
     */
    private void loadPostSettings()
    {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/global/moment/edit_post_init.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            // The server sends the flags as strings: comment_disabled "1" means
                            // comments are off, and allow_repost "0" means reposting is off. Both
                            // switches mean "disabled" when checked, so allow_repost is inverted
                            // here and again in savePost.
                            commentDisabled = json.getString("comment_disabled").equals("1");
                            repostDisabled = json.getString("allow_repost").equals("0");

                            commentSwitch.setChecked(commentDisabled);
                            repostSwitch.setChecked(repostDisabled);
                            // setChecked above already ran the switch listeners while
                            // settingsLoaded was false. The flag is set before the direct check
                            // below, so that check can show the button if the user has already
                            // edited text.
                            settingsLoaded = true;
                            updateSaveButtonVisibility();

                            commentContainer.setVisibility(View.VISIBLE);
                            repostContainer.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                })
                .send();
    }

    /**
     * Builds the launch intent with no transition animation. The name and picture extras are
     * empty, so onCreate skips the header and bindPostData fills it from the server.
     */
    public static Intent createIntent(Context context, String postId)
    {
        Intent intent = new Intent(context, PostEditorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_USER_NAME, "");
        intent.putExtra(EXTRA_DISPLAY_PICTURE, "");

        return intent;
    }

    private void updateSaveButtonVisibility()
    {
        // Example: a caption loaded as "hi" and edited to "hi!" makes didChange true; deleting the
        // "!" makes it false again and hides the button. Nothing counts until settingsLoaded is
        // true, since the flag baseline is unknown before that.
        boolean didChange =
                (this.commentDisabled != commentSwitch.isChecked())
                || (this.repostDisabled != repostSwitch.isChecked())
                || (!description.equals(captionInput.getText().toString()))
                || (!link.equals(linkInput.getText().toString()));

        if (didChange && settingsLoaded) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }
    }

    private void onCommentSwitchChanged(CompoundButton buttonView, boolean isChecked)
    {
        updateSaveButtonVisibility();
    }

    private void onRepostSwitchChanged(CompoundButton buttonView, boolean isChecked)
    {
        updateSaveButtonVisibility();
    }

    /**
     * Sends the full current state, not only the changed fields. A checked comment switch sends
     * comment_disabled "1", and a checked repost switch sends allow_repost "0". The caption is
     * Base64-encoded and the link is sent as typed.
     */
    private void savePost(View view)
    {
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/global/moment/edit_post.php")
                .addParam("post_id", postId)
                .addParam("post_description", Base64Utils.encodeBase64(captionInput.getText().toString()))
                .addParam("post_link", linkInput.getText().toString())
                .addParam("comment_disabled", commentSwitch.isChecked() ? "1" : "0")
                .addParam("allow_repost", repostSwitch.isChecked() ? "0" : "1")
                .setListener(new EditPostListener(this))
                .send();
    }

    /**
     * Callback handed to DeletePostDialog; after a deletion it closes this screen through
     * ActivityHelper.closeActivity.
     */
    private void onPostDeleted()
    {
        ActivityHelper.closeActivity(this);
    }

    /**
     * The window background is cleared so only the dialog's own layout is drawn, and the dialog is
     * shown only when it has a window.
     */
    private void showDeleteDialog(View view)
    {
        DeletePostDialog dialog = new DeletePostDialog(this, postId, this::onPostDeleted);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void onBackClicked(View v)
    {
        onBackPressed();
    }

    /**
     * Reads the extras. owner starts empty and is set from server data in bindPostData.
     */
    private void initFields()
    {
        userPrefs = new UserPrefs(getApplicationContext());
        postId = getIntent().getStringExtra(EXTRA_POST_ID);
        owner = "";
        displayName = getIntent().getStringExtra(EXTRA_USER_NAME);
        displayPicture = getIntent().getStringExtra(EXTRA_DISPLAY_PICTURE);
    }

    /**
     * Fills the author header; an empty picture name shows the default profile image instead of
     * loading one.
     */
    private void bindDisplayPicture()
    {
        ImageView picture = findViewById(R.id.displayPicture);
        TextView name = findViewById(R.id.displayUserName);

        if (displayPicture.length() > 0) {
            ImageLoader.with(getApplicationContext())
                    .setUrl("https://storage.example/main/compressed-display-picture/" + displayPicture)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(picture);
        } else {
            picture.setImageResource(R.drawable.default_profile);
        }

        name.setText(displayName);
    }

    /**
     * Success toast, laid out like showFailedToast but in success colors; called by
     * EditPostListener.
     */
    final void showSuccessToast(String message) {
        CustomToast.make(getApplicationContext())
                .setMessage(message)
                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                .withDuration(Toast.LENGTH_LONG)
                .withGravity(Gravity.BOTTOM)
                .setPaddingBottom(100)
                .show();
    }

    /**
     * Fetches the post by id, and the first-load spinner is hidden in every outcome. A success
     * value other than 1, an unparseable reply or a network error all show the deleted-post view
     * in place of the content.
     */
    private void init()
    {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/global/moment/get_moment_detail_data.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        ProgressBar initialProgressBar = findViewById(R.id.initialProgressBar);
                        initialProgressBar.setVisibility(View.GONE);

                        try {
                            JSONObject json = new JSONObject(response);

                            if (json.getInt("success") == 1) {
                                bindPostData(json);
                            } else {
                                View deletedView = findViewById(R.id.postDeletedContainer);
                                View contentView = findViewById(R.id.contentContainer);

                                deletedView.setVisibility(View.VISIBLE);
                                contentView.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            View deletedView = findViewById(R.id.postDeletedContainer);
                            View contentView = findViewById(R.id.contentContainer);

                            deletedView.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        ProgressBar initialProgressBar = findViewById(R.id.initialProgressBar);
                        initialProgressBar.setVisibility(View.GONE);

                        View deletedView = findViewById(R.id.postDeletedContainer);
                        View contentView = findViewById(R.id.contentContainer);

                        deletedView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    /**
     * Removes the exit animation, matching the no-animation flag set in createIntent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it; the dark-mode flag it returns is stored.
        isDarkMode = StatusBarHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_editor);

        initFields();

        ImageView back = findViewById(R.id.actionBarBack);
        progressBar = findViewById(R.id.progressBar);

        singlePhotoView = findViewById(R.id.singlePhoto);
        carouselPager = findViewById(R.id.viewPager);

        commentSwitch = findViewById(R.id.disableComment);
        repostSwitch = findViewById(R.id.disableRepost);

        commentContainer = findViewById(R.id.disableCommentContainer);
        repostContainer = findViewById(R.id.disableRepostContainer);

        captionInput = findViewById(R.id.captionInput);
        linkInput = findViewById(R.id.linkInput);

        finishButton = findViewById(R.id.actionBarFinish);
        deleteButton = findViewById(R.id.actionBarDelete);

        back.setOnClickListener(this::onBackClicked);

        // Draws the header early only when the intent supplied a picture; otherwise the header
        // waits for bindPostData.
        if (displayPicture.length() > 0) {
            bindDisplayPicture();
        }

        // Runs last, after every view field is found, because its reply handler uses those fields.
        init();
    }
}
