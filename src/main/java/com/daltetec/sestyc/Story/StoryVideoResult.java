/*
 * Previews a recorded story video by its thumbnail, with options to play, discard or upload it.
 * The file path arrives in the "video_path" intent extra and is the one value every action shares:
 * the thumbnail, the player screen and UploadStoryVideoService all receive it. Going back reopens
 * the custom camera and closes this screen, while uploading starts the service and closes it.
 */
package com.daltetec.sestyc.Story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.PlayVideoActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SestycCustomCamera;
import com.daltetec.sestyc.services.UploadStoryVideoService;

import java.util.Objects;

public class StoryVideoResult extends AppCompatActivity {

    ImageView imageView, backButton, playButton;
    LinearLayout uploadButton;
    String videoPath;

    /**
     * Reads the videoPath field, so it works only after onCreate has taken the path from the
     * intent; ThumbnailUtils returns null when no frame can be extracted, which leaves the view
     * blank.
     */
    private Bitmap createThumbnail() {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SestycCustomCamera.class);
        intent.putExtra("task", 3); // open camera on back pressed
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_video_result);
        Objects.requireNonNull(getSupportActionBar()).hide();

        backButton = findViewById(R.id.backButton);
        uploadButton = findViewById(R.id.uploadButton);
        imageView = findViewById(R.id.imageView);
        playButton = findViewById(R.id.playButton);
        // Must be read before createThumbnail runs below; a missing extra leaves it null.
        videoPath = getIntent().getStringExtra("video_path");

        imageView.setImageBitmap(createThumbnail());

        backButton.setOnClickListener(view -> {
            Intent intent = new Intent(StoryVideoResult.this, SestycCustomCamera.class);
            intent.putExtra("task", 3); // open camera on back pressed
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        });

        playButton.setOnClickListener(view -> {
            Intent intent = new Intent(StoryVideoResult.this, PlayVideoActivity.class);
            intent.putExtra("video_path", videoPath);
            // This preview stays open underneath, so leaving the player comes back here.
            startActivity(intent);
        });

        uploadButton.setOnClickListener(view -> {
            UploadStoryVideoService.start(this, videoPath);
            // Finishing right after starting the service leaves the upload to the service, without
            // this screen.
            finish();
        });
    }
}
