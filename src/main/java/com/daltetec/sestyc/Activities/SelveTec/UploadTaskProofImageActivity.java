/*
 * Lets the user pick one image from the device gallery as task proof, shows it as a preview and
 * uploads it when the upload button is pressed. The gallery opens once storage access is
 * available, either at once or after a permission grant. A denial, a cancelled pick or an empty
 * pick closes the screen. On upload, the picked content Uri is resolved to a file path and handed
 * to ImageUploader, whose callback returns the file id to the caller as the activity result.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.PermissionUtils;
import app.util.StatusBarHelper;
import app.util.CustomToast2;
import app.util.ImageUploader;

import com.daltetec.sestyc.R;

public class UploadTaskProofImageActivity extends AppCompatActivity {

    private ImageView previewImage;
    /**
     * Package-private so UploadCallback can hide it; its visibility also acts as the in-progress
     * flag that uploadImage checks.
     */
    ProgressBar progressBar;

    private void init()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the value onActivityResult checks; the chooser lets the user pick
        // among gallery apps.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
    }

    private void closeActivity(View view)
    {
        finish();
    }

    private void uploadImage(Uri imageUri, View view)
    {
        // A visible bar means an upload is already running, so extra taps are ignored until it
        // succeeds or fails.
        if(progressBar.getVisibility() != View.VISIBLE)
        {
            progressBar.setVisibility(View.VISIBLE);
            String filePath = getFilePathFromUri(imageUri);

            if(filePath != null)
            {
                ImageUploader.create(getApplicationContext()).setContentTypeQuery("rewarded_task_proof").setFilePath(filePath).setListener(new UploadCallback(this)).upload();
            }
            else
            {
                // A Uri that yields no file path cannot be uploaded; hiding the bar lets the user
                // try again.
                progressBar.setVisibility(View.GONE);
                CustomToast2.showConnectionWarning(getApplicationContext());
            }
        }
    }

    private void showSelectedImage(Uri imageUri)
    {
        previewImage.setImageURI(imageUri);
        TextView uploadButton = findViewById(R.id.uploadButton);
        // Each new pick replaces the listener, so the button always uploads the most recently
        // previewed image.
        uploadButton.setOnClickListener(
          (view) -> uploadImage(imageUri, view)
        );
    }

    /**
     * Looks up the path in the media DATA column of the first row. It returns null when the
     * resolver gives no cursor or the cursor has no rows.
     */
    public String getFilePathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                    return cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the data Intent is checked, not resultCode; null data or a null Uri closes the
        // screen.
        if (requestCode == 1 && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                showSelectedImage(imageUri);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_task_proof_image);

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::closeActivity);

        progressBar = findViewById(R.id.progressBar);

        previewImage = findViewById(R.id.imageView);
        // The check always asks about READ_EXTERNAL_STORAGE, while the request below picks the
        // permission by SDK level.
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            init();
        } else {
            // Request appropriate Storage permission based on SDK version
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 32) {
                // EXTERNAL_STORAGE permission for versions 6 to 12L
                PermissionUtils.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            } else if (Build.VERSION.SDK_INT >= 33) {
                // READ_MEDIA_IMAGES permission for versions 13 and above
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES});
            } else {
                // For versions below 6, permission is not required to access storage
                init();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled, and only the first result is read because each request
        // asks for a single permission.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                finish();
            }
        }
    }
}
