/*
 * Edits the description and comment setting of a reposted post whose media is a set of images
 * shown in a swipeable carousel, then returns the outcome through the activity result. onCreate
 * takes the post and repost details from the intent, turns the postImage JSON array into a list
 * for ImageCarouselAdapter, binds the pager to its dot indicator, and attaches listeners before
 * calling fetchPostSettings. The server's comment setting and the original description together
 * decide whether the save button shows. save Base64-encodes the UTF-8 text and hands it to
 * updatePost, which finishes with RESULT_OK only when the server returns a result of 1.
 */
package com.daltetec.sestyc;

import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import android.annotation.SuppressLint;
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

public class PostEditorRepostedCarouselActivity extends AppCompatActivity {

    /**
     * Read by both requests' getParams for the user id and session key at the moment each body is
     * built.
     */
    final SessionManager sessionManager = new SessionManager(this);

    /**
     * Server-reported comment state. It is false until fetchPostSettings parses a reply, and both
     * change listeners use it as the value the switch is compared against.
     */
    boolean commentDisabled = false;

    /**
     * Filled from intent extras in onCreate. postImage holds a JSON array of image names,
     * postDescription is the unedited baseline text, and the repost fields pass through to
     * updatePost unchanged.
     */
    String postId;
    String postImage;
    String postDescription;
    String displayPicture;
    String displayName;
    String repostedPostId;
    String repostedPostUserId;
    String repostedPostUserName;

    ViewPager viewPager;
    CircleIndicator pageIndicator;
    ImageCarouselAdapter carouselAdapter;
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
     * Lazily builds one Volley queue per activity instance. onDestroy nulls the field, so any call
     * after that would create a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Shared exit for the system back action and the toolbar back icon: RESULT_CANCELED, an empty
     * intent and no animation.
     */
    private void cancelAndFinish (){
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Loads the post's current comment setting. Only a reply that parses reveals the toggle
     * container, so a network failure or malformed JSON leaves the toggle as laid out and
     * commentDisabled false.
     */
    private void fetchPostSettings() {
        String url = "https://content-host.example/app/edit_post_init.php";
        RequestQueue queue = getRequestQueue();
        StringRequest postPostRequest = new StringRequest(Request.Method.POST, url, response -> {

            loadingBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "1" means disabled and anything else means enabled. Assigning commentDisabled
                // before setChecked matters because setChecked can fire the switch listener, which
                // must compare against the freshly loaded value.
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
                // The same session user id goes out under both key_owner and user_id.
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
     * Dark style if the stored preference or the forced app-wide night mode asks for it, light
     * style otherwise. It is called before super.onCreate so the layout inflates with this theme.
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
     * Takes a View so it can serve as a click handler; it sets the same cancelled result as
     * cancelAndFinish.
     */
    public void cancel(View view) {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens DeleteCarouselPostDialog for this post id with a transparent window background, and
     * only when the dialog has a window to style.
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
        // Halts the queue's dispatchers and drops the reference so pending requests are not
        // processed after destruction.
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
        setContentView(R.layout.activity_post_editor_reposted_carousel);

        String descriptionInputHint = getString(R.string.description_input_hint);

        postId = getIntent().getStringExtra("postId");
        postImage = getIntent().getStringExtra("postImage");
        postDescription = getIntent().getStringExtra("postDescription");
        displayPicture = getIntent().getStringExtra("displayPicture");
        displayName = getIntent().getStringExtra("displayName");
        // The reposted-post extras use snake_case keys while the others use camelCase; the
        // launching intent must match both exactly.
        repostedPostId = getIntent().getStringExtra("reposted_post_id");
        repostedPostUserId = getIntent().getStringExtra("reposted_post_user_id");
        repostedPostUserName = getIntent().getStringExtra("reposted_post_user_name");

        disableCommentContainer = findViewById(R.id.disableCommentContainer);
        disableCommentSwitch = findViewById(R.id.disableComment);

        String displayPictureDirectory = "https://content-host.example/app/compressed_display_picture/" + displayPicture;

        descriptionEditor = findViewById(R.id.descriptionEditor);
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

        displayNameView.setText(displayName);

        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.viewPagerIndicator);

        // Double taps on carousel images do nothing on this screen.
        ImageCarouselAdapter.OnImageDoubleTapListener actionListener = new
                ImageCarouselAdapter.OnImageDoubleTapListener() {
                    @Override
                    public void onDoubleTap() {

                    }
                };
        // parseStringList turns postImage into the page list; for a value of ["a.jpeg","b.jpeg"]
        // the pager gets two pages and the indicator two dots.
        carouselAdapter = new ImageCarouselAdapter(this, null, parseStringList(postImage), 1, this, actionListener);
        viewPager.setAdapter(carouselAdapter);
        // The indicator is bound after the adapter is set so that it reads the page count from the
        // adapter.
        pageIndicator.setViewPager(viewPager);

        // The display picture loads only when its name contains "jpeg" in any case; "x.JPEG"
        // loads, "x.png" does not.
        if (displayPicture.toLowerCase().contains("jpeg")){
            Picasso.with(this)
                    .load(displayPictureDirectory)
                    .into(displayPictureView);
        }

        // Prefill happens before the TextWatcher is attached, so it does not toggle the save
        // button. An empty description gets the hint instead.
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
                // Save is hidden only when the text matches the original and the switch matches
                // the server value; changing either one shows it. For example, typing "a" and
                // deleting it hides the button again.
                if (newPostDescription.equals(postDescription) && disableCommentSwitch.isChecked() == commentDisabled){
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        disableCommentSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            // The same two-part check seen from the switch side, so the button tracks whichever
            // control changed last.
            if (checked == commentDisabled && descriptionEditor.getText().toString().equals(postDescription)){
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(view -> onBackPressed());

        // Runs after the listeners exist so that the reply's setChecked goes through the switch
        // check.
        fetchPostSettings();

    }

    /**
     * Reads each element of a JSON array as a string, in order. If the text is not a valid JSON
     * array, the exception is logged and the list returned is empty.
     */
    private ArrayList<String> parseStringList (String list) {

        ArrayList<String> listResult = new ArrayList<>();

        try {
            JSONArray imageList = new JSONArray(list);
            for (int i = 0; i < imageList.length(); i ++){
                listResult.add(imageList.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listResult;
    }

    /**
     * The description is encoded as UTF-8 bytes and then Base64 with the DEFAULT flag, which adds
     * line breaks to longer output and a trailing newline. For example, "hi" becomes "aGk="
     * followed by a newline.
     */
    public void save(View view) {
        String finalDescription = descriptionEditor.getText().toString();
        // Starts as an empty array so encodeByte is never null when encoding runs after the catch.
        byte[] encodeByte = new byte[0];
        try {
            encodeByte = finalDescription.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finalDescription = Base64.encodeToString(encodeByte, Base64.DEFAULT);
        // Shown only after encoding; updatePost's callbacks are what hide it again.
        loadingBar.setVisibility(View.VISIBLE);
        updatePost(finalDescription);
    }

    /**
     * Posts the encoded description, the switch state and the unchanged repost fields. Any
     * response or error first hides the loading bar.
     */
    public void updatePost (String finalDescription) {
        String url = "https://content-host.example/app/edit_reposted_post.php";
        RequestQueue queue = getRequestQueue();
        StringRequest postPostRequest = new StringRequest(Request.Method.POST, url, response -> {

            loadingBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a numeric result of 1 counts as success. A missing key throws JSONException
                // and follows the catch path, which has the same outcome as any other number.
                if (jsonObject.getInt("result") == 1) {
                    Intent returnIntent = new Intent();
                    // Returns the Base64 form passed in, not the editor text.
                    returnIntent.putExtra("post_description", finalDescription);
                    returnIntent.putExtra("post_id", postId);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    Toast.makeText(this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                    overridePendingTransition(0,0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                overridePendingTransition(0,0);
            }
        }, error -> {
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_edit_post), Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(0,0);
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
                // Evaluated when Volley builds the body, so the switch's state at send time is
                // what the server receives.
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
        // Sets a 24-hour timeout (86,400,000 ms) with zero retries and a backoff multiplier of
        // 1.0, so the save is sent once and may wait that long for a reply.
        postPostRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(86400000, 0,1.0f));
        queue.add(postPostRequest);
    }
}
