/*
 * Shows a captured story photo full screen and lets the user discard, edit or upload it. The image
 * comes from ImageStore as a Base64 string and is decoded by loadBitmap in onCreate and again on
 * every onResume, so what is shown is whatever the store holds on return from the editor. Back, by
 * button or system key, reopens the custom camera and finishes this screen; upload hands off to
 * UploadStoryImageService and finishes.
 */
package com.daltetec.sestyc.Story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.Activities.Main.UploadStory.StoryEditorActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.Services.UploadStoryImageService;

import java.util.Objects;

public class StoryImageResult extends AppCompatActivity {

    ImageView imageView, backButton;
    TextView editButton;
    LinearLayout uploadButton;
    /**
     * Holds the Base64 string from the latest loadBitmap call; it is replaced on every reload.
     */
    String imageData;

    ImageStore imageStore;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SestycCustomCamera.class);
        intent.putExtra("task", 3); // open camera on back pressed
        startActivity(intent);
        finish();
        // Zero for both animations swaps to the camera with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_image_result);
        Objects.requireNonNull(getSupportActionBar()).hide();

        imageStore = new ImageStore(this);
        backButton = findViewById(R.id.backButton);
        uploadButton = findViewById(R.id.uploadButton);
        imageView = findViewById(R.id.imageView);
        editButton = findViewById(R.id.editButton);

        imageView.setImageBitmap(loadBitmap());

        backButton.setOnClickListener(view -> {
            Intent intent = new Intent(StoryImageResult.this, SestycCustomCamera.class);
            intent.putExtra("task", 3); // open camera on back pressed
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        });

        uploadButton.setOnClickListener(view -> uploadImageAndFinish());

        editButton.setOnClickListener(view -> {
            // This screen is not finished here, so returning from the editor runs onResume and
            // reloads the image from the store.
            startActivity(new Intent(StoryImageResult.this, StoryEditorActivity.class));
            overridePendingTransition(0, 0);
        });

    }

    private Bitmap loadBitmap() {
        imageData = imageStore.getEncodedImage();
        // A null string from the store throws at getBytes; bytes that are not a decodable image
        // make decodeByteArray return null, which leaves the view empty.
        byte[] decodedString = Base64.decode(imageData.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private void uploadImageAndFinish() {
        // The upload is left to the service, which reads the image itself, so this screen closes
        // right after starting it.
        UploadStoryImageService.startUpload(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs straight after onCreate, so the first display decodes the image twice.
        imageView.setImageBitmap(loadBitmap());
    }
}
