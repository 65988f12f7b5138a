/*
 * Lets the user start a new moment by opening the custom camera, picking an image that is cropped
 * before filtering, picking a video, or opening the carousel setup. The image and video pickers
 * report back through onActivityResult under request codes 1 and 2. The image URI is then handed
 * to the cropper, whose result arrives under UCrop.REQUEST_CROP. The picked video path or cropped
 * image path is saved to the PostDraft created in onCreate, and the matching next screen is
 * started. The theme is chosen before super.onCreate, and the status bar is colored once the
 * layout is set.
 */
package com.daltetec.sestyc.Moments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.adapters2.PostDraft;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.SessionManager;
import com.yalantis.ucrop.UCrop;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;

/**
 * Entry screen for a new moment: camera, a single image (cropped first), a video, or a carousel.
 * The picked media path goes to the next screen through PostDraft, not through intent extras.
 */
public class SelectMediaUploadActivity extends AppCompatActivity {
    ProgressBar loadingBar;
    LinearLayout openCameraButton, selectImageButton, selectVideoButton, carouselButton;

    /**
     * Created in onCreate; onActivityResult writes the chosen path here before starting the video
     * or filter screen, which reads it back.
     */
    PostDraft mediaStore;

    //Get image crop
    private void startCrop(Uri uri) {
        // The output name is fixed inside the cache directory, so each crop overwrites the file
        // left by the previous one.
        String destinationFileName = "result_u_crop.jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        // Caps the cropped output at 2048 by 2048 pixels.
        uCrop.withMaxResultSize(2048, 2048);

        // The cropper reports back to this activity's onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(SelectMediaUploadActivity.this);
    }

    private void openCamera() {
        Intent intent = new Intent(SelectMediaUploadActivity.this, SestycCustomCamera.class);
        // Passes task value 2 to the camera screen, which decides what that value means.
        intent.putExtra("task", 2);
        startActivity(intent);
        // Slides upward on entry; onBackPressed uses the matching downward slide on the way out.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void pickImage() {
        // Request code 1 sends the chosen image to the crop branch of onActivityResult.
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), getString(R.string.select_picture)), 1);
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        // Request code 2 sends the chosen video to the video branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 2);
    }

    private void applyStatusBarColor() {
        // Forced app-wide night mode or the session's dark flag each give the same dark status
        // bar.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getWindow().setStatusBarColor(ContextCompat.getColor(SelectMediaUploadActivity.this, R.color.font_color_black_1));
        }
        else if (new SessionManager(SelectMediaUploadActivity.this).isDarkModeEnabled()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(SelectMediaUploadActivity.this, R.color.font_color_black_1));
        }
        else {
            // Light status bar icons need API 23, so older versions get a gray background instead
            // of white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(SelectMediaUploadActivity.this, R.color.colorWhite));
            }
            else {
                getWindow().setStatusBarColor(ContextCompat.getColor(SelectMediaUploadActivity.this, R.color.colorGray));
            }
        }
    }

    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        // The session flag is checked first, then night mode; either one yields the dark theme.
        if (sessionManager.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }
            else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void openCarousel() {
        Intent carouselIntent = new Intent(SelectMediaUploadActivity.this, MomentCarouselSetupActivity.class);
        startActivity(carouselIntent);
    }

    /**
     * Resolves a content URI to a file path through the DATA column. Returns null when the
     * resolver gives no cursor, no row or no DATA column. The cursor is closed in every case.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing DATA column gives index -1 and an empty cursor makes moveToFirst
                // false; both return null.
                return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            }
            finally {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without a data URI starts no crop and leaves the draft unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                Uri targetUri = data.getData();
                startCrop(targetUri);
            }
        }
        else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri targetUri = data.getData();
            // The video is forwarded only when a file path can be resolved; otherwise the pick is
            // dropped without feedback.
            if (targetUri != null && getPathFromUri(targetUri) != null) {
                mediaStore.save(getPathFromUri(targetUri));
                Intent intent = new Intent(SelectMediaUploadActivity.this, MomentSetupVideoActivity.class);
                startActivity(intent);
            }
        }
        //result from cropping
        if (requestCode == UCrop.REQUEST_CROP && data != null) {
            Uri uri = UCrop.getOutput(data);
            if (uri != null) {
                // Stores the file path of the cropped image in the cache directory, not a content
                // URI.
                mediaStore.save(uri.getPath());
                Intent publishIntent = new Intent(SelectMediaUploadActivity.this, MomentImageFilterActivity.class);
                startActivity(publishIntent);
            }
        }
    }

    @Override
    public void onBackPressed() { //back
        super.onBackPressed();
        // Runs after super so the downward slide applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the chosen theme is in place when the window and
        // layout are built.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media_upload);

        applyStatusBarColor();

        // Built before any picker can return, because both result branches save into it.
        mediaStore = new PostDraft(SelectMediaUploadActivity.this);

        loadingBar = findViewById(R.id.progressBar);
        openCameraButton = findViewById(R.id.openCamera);
        selectImageButton = findViewById(R.id.selectImage);
        selectVideoButton = findViewById(R.id.selectVideo);
        carouselButton = findViewById(R.id.carouselImage);

        // Adds an overscroll bounce to the screen's scroll view.
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.scrollView));

        final ImageView backButton = findViewById(R.id.actionBarBack);
        // The toolbar back arrow reuses onBackPressed so it plays the same exit animation as the
        // system back button.
        backButton.setOnClickListener((v) -> {
            onBackPressed();
        });

        openCameraButton.setOnClickListener((v) -> {
            openCamera();
        });

        selectImageButton.setOnClickListener((v) -> {
            pickImage();
        });

        selectVideoButton.setOnClickListener((v) -> {
            pickVideo();
        });

        carouselButton.setOnClickListener((v) -> {
            openCarousel();
        });
    }
}
