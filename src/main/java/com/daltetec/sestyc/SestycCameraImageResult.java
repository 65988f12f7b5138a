/*
 * Shows the photo just taken and passes it on to cropping and filtering. onCreate decodes the
 * Base64 image data stored under image_path in the sestyc preferences and displays it. The next
 * button calls cropImage, which starts UCrop, and onActivityResult saves the cropped file's path
 * in a PostDraft and opens MomentImageFilterActivity. The back button and the system back both
 * reopen SestycCustomCamera with task 2 and close this screen.
 */
package com.daltetec.sestyc;

import com.daltetec.sestyc.Camera.SestycCustomCamera;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.Moments.MomentImageFilterActivity;
import app.adapters2.PostDraft;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class SestycCameraImageResult extends AppCompatActivity {

    /**
     * File Uris for UCrop's input and output, both set by cropImage.
     */
    Uri sourceUri;
    Uri croppedUri;

    /**
     * The decoded photo, which cropImage encodes again as JPEG at quality 100.
     */
    Bitmap capturedBitmap;
    String imagePath;
    private ImageView backButton;
    private TextView nextButton;
    private ImageView imageView;
    /**
     * Receives the cropped image's file path once a crop succeeds.
     */
    private PostDraft imageStore;

    /**
     * The bitmap is written to a cache file first because UCrop needs a source Uri. The crop
     * output always goes to the same cache file, so each crop overwrites the last. Output is
     * capped at 2048 × 2048.
     */
    private void cropImage() {
        // If writing the source file fails, the error is logged and no crop starts, so the user
        // stays here and can tap next again.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File sourceFile = new File(getCacheDir(), "source_u_crop.jpg");
        try (FileOutputStream out = new FileOutputStream(sourceFile)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            Log.e("Crop", "Error", e);
            return;
        }
        sourceUri = Uri.fromFile(sourceFile);

        // Create temp destination uri
        croppedUri = Uri.fromFile(new File(getCacheDir(), "result_u_crop.jpg"));

        // Using u crop to crop the image
        UCrop.of(sourceUri, croppedUri)
                .withMaxResultSize(2048, 2048)
                .start(SestycCameraImageResult.this);
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a crop result that has data and a non-null output Uri moves on. Finishing after
        // starting the filter screen removes this screen from the back stack.
        if (requestCode == UCrop.REQUEST_CROP && data != null) {

            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                imageStore.save(resultUri.getPath());

                Intent intent = new Intent(SestycCameraImageResult.this, MomentImageFilterActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("Crop", "Error");
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back to the camera with task 2 rather than to the previous screen, and 0, 0 removes
        // the transition animation.
        Intent intent = new Intent(SestycCameraImageResult.this, SestycCustomCamera.class);
        intent.putExtra("task", 2);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sestyc_camera_image_result);

        Objects.requireNonNull(getSupportActionBar()).hide();
        imageStore = new PostDraft(this);
        imageView = (ImageView) findViewById(R.id.imageView);
        backButton = (ImageView) findViewById(R.id.backButton);
        nextButton = (TextView) findViewById(R.id.nextButton);

        // Despite the key name, the stored value is decoded as Base64 image bytes, not read as a
        // file path.
        imagePath = getPreferences().getString("image_path", "");

        byte[] imageBytes = Base64.decode(imagePath.getBytes(), Base64.DEFAULT);
        capturedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        imageView.setImageBitmap(capturedBitmap);

        backButton.setOnClickListener(v -> {
            Intent intent = new Intent(SestycCameraImageResult.this, SestycCustomCamera.class);
            intent.putExtra("task", 2);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        });

        nextButton.setOnClickListener(v -> {
            // Call the u crop function
            cropImage();
        });
    }
}
