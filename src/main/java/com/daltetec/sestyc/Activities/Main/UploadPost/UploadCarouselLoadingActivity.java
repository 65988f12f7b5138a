/*
 * Uploads a list of images one by one through ImageUploader, then sends their URLs with the
 * caption, link and post options as a single carousel post. uploadedUrls holds one slot per image,
 * null until that image's upload succeeds, so the URLs keep the image order whatever order the
 * callbacks arrive in. Once every slot is filled, the post request is sent, guarded by
 * isUploading, and the screen switches between its uploading, failed and success panels. onCreate
 * reads the extras and starts init at once, and retry empties the slots and runs init again.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.AnalyticsEvents;

import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCarouselLoadingActivity extends AppCompatActivity {
    private ArrayList<Uri> imageUris;
    private String caption, link, disableComment, allowRepost;
    private ConstraintLayout uploadingContainer, failedContainer, successContainer;
    private MaterialCardView cancelUploadButton, cancelButton, retryUploadButton, backToHomeButton, seePostButton;
    private LottieAnimationView successAnimation, failedAnimation;
    private ProgressBar progressBar;
    /**
     * Index i holds the URL for imageUris[i], or null while that upload is still pending.
     */
    ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * True while the post request is in flight, so further image callbacks do not send it again.
     */
    private boolean isUploading = false;
    /**
     * Filled from the post_id field of a successful response and used by the see-post button.
     */
    String postId = "";

    /**
     * Sets RESULT_CANCELED before leaving; this class keeps the default back behaviour, which
     * finishes the activity.
     */
    private void onCancelUploadClick(View view) {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /**
     * init appends one null slot per image, so the list must be emptied first or it would hold two
     * slots per image.
     */
    private void onRetryClick(View view) {
        showUploadingState();
        uploadedUrls.clear();
        init();
    }

    private void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    private void onSeePostClick(View view) {
        startActivity(PostDetailActivity.createIntentForPostId(UploadCarouselLoadingActivity.this, postId));
    }

    /**
     * The back-to-home button reports RESULT_OK.
     */
    private void onBackToHomeClick(View view) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * Percentage of filled slots, e.g. 3 of 4 uploaded gives 300 / 4 = 75.
     */
    private void updateProgress() {
        progressBar.setProgress((countUploaded() * 100) / imageUris.size());
    }

    private void showFailedState() {
        failedContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        failedAnimation.playAnimation();
        uploadingContainer.setVisibility(View.GONE);
    }

    private void showUploadingState() {
        failedContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        uploadingContainer.setVisibility(View.VISIBLE);
    }

    private void showSuccessState() {
        failedContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
        successAnimation.playAnimation();
        uploadingContainer.setVisibility(View.GONE);
    }

    /**
     * The index links each callback to its slot. Only the first success for a slot is stored and
     * counted. The post is sent once all slots are filled and no post is running. Any single
     * failure shows the failed panel.
     */
    private void uploadImage(Uri imageUri, int index) {
        ImageUploader.create(getApplicationContext())
                .setContentTypeQuery("content")
                .setFilePath(imageUri.getPath())
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(String imageUrl) {
                        if (uploadedUrls.get(index) == null) {
                            uploadedUrls.set(index, imageUrl);
                            updateProgress();
                        }

                        if (allImagesUploaded() && !isUploading) {
                            uploadCarouselPost();
                        }
                    }

                    @Override
                    public void onFailure() {
                        showFailedState();
                    }
                })
                .upload();
    }

    /**
     * First adds a null slot for every image, then starts every upload, so each callback's index
     * already exists when it arrives.
     */
    private void init() {
        for (int i = 0; i < imageUris.size(); i++) {
            uploadedUrls.add(null);
        }
        for (int i = 0; i < imageUris.size(); i++) {
            uploadImage(imageUris.get(i), i);
        }
    }

    /**
     * Also true for an empty list, because no slot is null.
     */
    private boolean allImagesUploaded() {
        for (int i = 0; i < uploadedUrls.size(); i++) {
            if (uploadedUrls.get(i) == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, ArrayList<Uri> imageUris, String caption, String link, String disableComment, String allowRepost) {
        Intent intent = new Intent(context, UploadCarouselLoadingActivity.class);
        intent.putExtra("IMAGE_LIST", imageUris);
        intent.putExtra("CAPTION", caption);
        intent.putExtra("LINK", link);
        intent.putExtra("DISABLE_COMMENT", disableComment);
        intent.putExtra("ALLOW_REPOST", allowRepost);
        return intent;
    }

    private int countUploaded() {
        int uploadedCount = 0;
        for (int i = 0; i < uploadedUrls.size(); i++) {
            if (uploadedUrls.get(i) != null) {
                uploadedCount++;
            }
        }

        return uploadedCount;
    }

    private void uploadCarouselPost() {
        // The URLs become a JSON array of strings in slot order, e.g. ["u1","u2"], sent as
        // photo_images.
        String json = new Gson().toJson(uploadedUrls);
        isUploading = true;

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/moments/v2/insert_moment_carousel_script.php")
                .addParam("photo_images", json)
                .addParam("caption", caption)
                .addParam("link", link)
                .addParam("comment_disabled", disableComment)
                .addParam("allow_repost", allowRepost)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        isUploading = false;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Only result equal to 1 counts as success; any other value, or a
                            // response that is not valid JSON, shows the failed panel.
                            if (jsonResponse.getInt("result") == 1) {
                                AnalyticsEvents.logContentUploaded(getApplicationContext(), "UPLOADED_POST_CAROUSEL");
                                postId = jsonResponse.getString("post_id");
                                showSuccessState();
                            } else {
                                showFailedState();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showFailedState();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network error clears the guard and shows the failed panel, from which
                        // retry can start again.
                        isUploading = false;
                        showFailedState();
                    }
                })
                .send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_upload_carousel_loading);

        // IMAGE_LIST must hold Uri items, as createIntent puts them.
        imageUris = (ArrayList<Uri>) getIntent().getSerializableExtra("IMAGE_LIST");
        caption = getIntent().getStringExtra("CAPTION");
        link = getIntent().getStringExtra("LINK");
        disableComment = getIntent().getStringExtra("DISABLE_COMMENT");
        allowRepost = getIntent().getStringExtra("ALLOW_REPOST");

        uploadingContainer = findViewById(R.id.uploadingContainer);
        progressBar = findViewById(R.id.progressBar);

        cancelUploadButton = findViewById(R.id.cancelUploadButton);
        failedContainer = findViewById(R.id.failedContainer);
        failedAnimation = findViewById(R.id.failedAnimation);
        cancelButton = findViewById(R.id.cancelButton);
        retryUploadButton = findViewById(R.id.retryUploadButton);

        successContainer = findViewById(R.id.successContainer);
        successAnimation = findViewById(R.id.successAnimation);
        backToHomeButton = findViewById(R.id.backToHomeButton);
        seePostButton = findViewById(R.id.seePostButton);

        cancelUploadButton.setOnClickListener(this::onCancelUploadClick);
        retryUploadButton.setOnClickListener(this::onRetryClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        seePostButton.setOnClickListener(this::onSeePostClick);
        backToHomeButton.setOnClickListener(this::onBackToHomeClick);

        // Uploads start as soon as the views are wired, with no user action.
        init();
    }
}
