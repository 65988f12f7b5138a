/*
 * Shows a thumbnail of the recorded video whose path arrives in the "video_path" extra and offers
 * three ways out. Back returns to the camera screen with task 2. Next saves the path through
 * PostDraft and moves on to MomentSetupVideoActivity. playVideo opens PlayVideoActivity on the
 * same path.
 */
package com.daltetec.sestyc;

import com.daltetec.sestyc.Activities.PlayVideoActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.Moments.MomentSetupVideoActivity;
import app.adapters2.PostDraft;

import java.util.Objects;

public class SestycCameraVideoResult extends AppCompatActivity {

    ImageView videoPreview;
    ImageView backButton;
    TextView nextButton;
    String videoPath;
    Bitmap thumbnail;

    @Override
    public void onBackPressed() {
        // The system back key mirrors the on-screen back button: it reopens the camera with task 2
        // instead of simply popping this screen. A zero-duration transition swaps the screens
        // without animation.
        Intent intent = new Intent(this, SestycCustomCamera.class);
        intent.putExtra("task", 2);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sestyc_camera_video_result);
        // requireNonNull throws if the applied theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Created up front so that the next-button listener can capture it.
        PostDraft imageStorage = new PostDraft(this);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("video_path");

        videoPreview = findViewById(R.id.videoPreview);
        backButton = findViewById(R.id.backButton);
        nextButton = findViewById(R.id.nextButton);

        backButton.setOnClickListener(view -> {
            Intent cameraIntent = new Intent(SestycCameraVideoResult.this, SestycCustomCamera.class);
            cameraIntent.putExtra("task", 2);
            startActivity(cameraIntent);
            finish();
            overridePendingTransition(0,0);
        });

        nextButton.setOnClickListener(view -> {
            // The path is stored before the setup screen starts. Finishing here means back from
            // the setup screen does not come back to this preview.
            imageStorage.save(videoPath);
            startActivity(new Intent(this, MomentSetupVideoActivity.class));
            finish();
        });

        // The thumbnail is decoded synchronously on the main thread. If the file cannot be
        // decoded, it is null, which leaves the preview empty.
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Video.Thumbnails.MINI_KIND);

        videoPreview.setImageBitmap(thumbnail);
    }

    /**
     * This screen stays on the back stack, so closing the player returns here with videoPath
     * unchanged.
     */
    public void playVideo(View view) {
        Intent intent = new Intent(SestycCameraVideoResult.this, PlayVideoActivity.class);
        intent.putExtra("video_path", videoPath);
        startActivity(intent);
    }
}
