/*
 * Composes a repost of a multi-image post from the extras that RepostMomentActivity sends.
 * readIntentExtras turns the post_picture JSON array into pictureList. setupViews then feeds that
 * list to a ViewPager with a dot indicator and a position counter, pre-fills the caption by
 * decoding the stored base64 description, and keeps a live character count. The finish button
 * sends the repost with the current user's profile data from UserPrefs, the encoded caption, an
 * edited flag and the comment switch. While the request runs, a visible loading bar blocks both a
 * second submit and back navigation. onCreate's order matters: extras are read before the views
 * are set up, and setupViews assigns finishButton before its click listener is attached.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.Base64Utils;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepostMomentCarouselActivity extends AppCompatActivity {

    /**
     * postDescription holds the description in base64 form as received; it is decoded only for
     * display and compared in encoded form when submitting.
     */
    String postId, userId, userName, displayName, displayPicture, postPicture, postDescription;
    int postType;
    ArrayList<String> pictureList;
    ViewPager viewPager;
    CircleIndicator circleIndicator;
    ImageCarouselAdapter carouselAdapter;
    TextView postedByView, displayUserNameView, viewPagerCounter, stringCounter;
    ProgressBar loadingBar;
    EditText captionInput;
    ImageView finishButton;
    SwitchMaterial disableCommentSwitch;

    /**
     * Each array element becomes one list entry through getString. A JSONException is logged and
     * the list read so far is returned, which is empty when the string is not a JSON array.
     */
    private ArrayList<String> parseImageList(String jsonString) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        postId = intent.getStringExtra("post_id");
        userId = intent.getStringExtra("user_id");
        userName = intent.getStringExtra("user_name");
        displayName = intent.getStringExtra("display_name");
        displayPicture = intent.getStringExtra("display_picture");
        postPicture = intent.getStringExtra("post_picture");
        postDescription = intent.getStringExtra("post_description");
        // postType falls back to 101 when the extra is missing.
        postType = intent.getIntExtra("post_type", 101);
        pictureList = parseImageList(postPicture);
    }

    private void submitRepost() {
        // Disable user interaction
        finishButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        // The reposting user's display name, picture and FCM token come from saved preferences,
        // not from the intent, which describes the original poster.
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/moments/insert_moment_repost_script.php")
                .addParam("display_name", userPrefs.getDisplayName())
                .addParam("display_picture", userPrefs.getDisplayPicture())
                .addParam("fcm_id", userPrefs.getFcmToken())
                .addParam("post_description", Base64Utils.encodeBase64(captionInput.getText().toString()))
                .addParam("post_edited", (Base64Utils.encodeBase64(captionInput.getText().toString()).equals(postDescription) ? "0" : "1"))
                .addParam("comment_disabled", disableCommentSwitch.isChecked() ? "1" : "0")
                .addParam("reposted_post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Both callbacks first swap the loading bar back to the finish button,
                        // which also lifts the back-navigation block.
                        finishButton.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("result") == 1) {
                                CustomToast2.makeToast(RepostMomentCarouselActivity.this, getString(R.string.repost_success), Toast.LENGTH_LONG).show();
                                // The loading bar is already hidden at this point, which lets
                                // onBackPressed actually close the screen after a successful
                                // repost.
                                onBackPressed();
                            } else {
                                // On a rejected repost the screen stays open with the caption
                                // intact, so the user can press finish again.
                                CustomToast2.makeToast(RepostMomentCarouselActivity.this, getString(R.string.failed_to_repost), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(RepostMomentCarouselActivity.this, getString(R.string.failed_to_repost), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        finishButton.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(RepostMomentCarouselActivity.this, getString(R.string.failed_to_repost), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * A visible loading bar means a request is in flight, so repeated taps cannot send duplicate
     * reposts.
     */
    private void onFinishClicked(View view) {
        if (loadingBar.getVisibility() != View.VISIBLE) {
            submitRepost();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        // View pager
        viewPager = findViewById(R.id.viewPager);
        viewPagerCounter = findViewById(R.id.viewPagerCounter);
        circleIndicator = findViewById(R.id.viewPagerIndicator);
        // View pager adapter
        ImageCarouselAdapter.OnImageDoubleTapListener onImageDoubleTap = () -> {

        };
        // The adapter receives pictureList, which is why readIntentExtras must run before
        // setupViews.
        carouselAdapter = new ImageCarouselAdapter(this, null, pictureList, 1, this, onImageDoubleTap);
        // Views
        postedByView = findViewById(R.id.postedBy);
        displayUserNameView = findViewById(R.id.displayUserName);
        captionInput = findViewById(R.id.captionInput);
        stringCounter = findViewById(R.id.stringCounter);
        disableCommentSwitch = findViewById(R.id.disableComment);
        finishButton = findViewById(R.id.actionBarFinish);
        loadingBar = findViewById(R.id.actionBarLoading);
        // Set views content
        postedByView.setText(getString(R.string.posted_by) + " ");
        displayUserNameView.setText("@" + userName);

        // An empty description leaves the caption blank and the counter at its layout text;
        // otherwise the decoded caption is shown and its length displayed.
        if (postDescription.length() > 0) {
            captionInput.setText(Base64Utils.decodeBase64Safe(postDescription));
            stringCounter.setText(String.valueOf(captionInput.getText().length()));
        }

        // Change listeners
        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the caption's current character count, for example "12" after typing
                // twelve characters.
                int length = s.toString().length();
                if (length == 0) {
                    stringCounter.setText("0");
                } else {
                    stringCounter.setText(String.valueOf(length));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set view pager content
        viewPager.setAdapter(carouselAdapter);
        // The counter starts at the first page, showing "1/N" for N images.
        viewPagerCounter.setText("1/" + carouselAdapter.getCount());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts the zero-based position to a one-based label: position 2 of 5 images
                // reads "3/5".
                viewPagerCounter.setText((position+1)+"/"+carouselAdapter.getCount());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The indicator is bound after the adapter is set, so it draws one dot per image.
        circleIndicator.setViewPager(viewPager);
    }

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
    public void onBackPressed() {
        // While a repost is sending, back is ignored entirely; once the loading bar is hidden it
        // closes without animation.
        if (loadingBar.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost_moment_carousel);
        // readIntentExtras must come first because setupViews uses pictureList, userName and
        // postDescription.
        readIntentExtras();
        setupViews();
        // Action bar
        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackClicked);
        // finishButton is only assigned inside setupViews, so this listener must be attached after
        // that call.
        finishButton.setOnClickListener(this::onFinishClicked);
    }
}
