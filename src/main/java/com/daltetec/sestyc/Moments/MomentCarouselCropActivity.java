/*
 * Crops a batch of picked images one at a time to a square and returns the cropped URIs to the
 * caller. onCreate takes the list and cropNext crops its head. Each crop result adds the output to
 * croppedUris and removes the head before the next crop starts, so the two lists together track
 * progress. A crop error closes the screen; a crop left without data opens a confirmation dialog
 * whose cancel choice retries the same head image.
 */
package com.daltetec.sestyc.Moments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.dialog2.ConfirmationDialog;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class MomentCarouselCropActivity extends AppCompatActivity implements ConfirmationDialog.ConfirmationListener {
 
    // Activity records
    ArrayList<Uri> pendingUris = new ArrayList<>();
    /**
     * Holds output URIs in the order their crops finished; they are sent back under
     * "cropped_images".
     */
    final ArrayList<Uri> croppedUris = new ArrayList<>();

    private void closeWithoutResult() {
        // No result is set, so the caller receives Activity.RESULT_CANCELED. The zero transitions
        // remove the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

    /*Crop the image at provided uri*/
    private void cropImage(Uri uri) {
        // The name uses the remaining count, so each image in a batch gets its own cache file: a
        // batch of three writes 3result_u_crop.jpg, then 2result_u_crop.jpg, then
        // 1result_u_crop.jpg.
        Uri croppedImageUri = Uri.fromFile(new File(getCacheDir(), pendingUris.size() + "result_u_crop.jpg"));

        if (croppedImageUri != null) {
            UCrop
                    .of(uri, croppedImageUri) // Source and destination
                    .withAspectRatio(1f, 1f) // 1:1 aspect ratio
                    .withMaxResultSize(2048, 2048) // 2k resolution max
                    .start(this); // Context
        } else {
            closeWithoutResult();
        }
    }

    /* Crop the next remaining image */
    private void cropNext() {
        cropImage(pendingUris.get(0));
    }

    /*Color the status bar to match the theme*/
    private void applyStatusBarColor() {
        // The bar is dark when night mode is forced on or the app's dark preference is set.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            // The light status bar flag needs API 23, so white with dark icons is used only from
            // there; older versions fall back to gray.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            }else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    private void applyTheme() {
        // The app preference is checked first; otherwise a forced night mode alone also selects
        // the dark theme.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onConfirmed() {
        closeWithoutResult();
    }

    @Override
    public void onCancelled() {
        // With an empty batch, as when onCreate found no images, there is nothing to resume, so
        // cancelling closes as well.
        if (pendingUris.isEmpty()) {
            closeWithoutResult();
            return;
        }
        // This restarts the crop of the head image, which was not removed when its crop was left.
        cropNext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop result
        if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop.RESULT_ERROR is treated as a crop error and ends the whole batch.
            if (resultCode == UCrop.RESULT_ERROR) {
                // Close if error occurred
                closeWithoutResult();
            }else {
                // A result without an intent is handled like pressing back: the dialog lets the
                // user close or retry the head image.
                if (data != null) {
                    Uri croppedUri = UCrop.getOutput(data);
                    croppedUris.add(croppedUri);

                    // The head is removed and the list checked again to choose between cropping
                    // the next image and returning the batch; a batch of two ends after its second
                    // result.
                    if (pendingUris.size() > 0) {
                        // Remove top image
                        pendingUris.remove(0);

                        if (pendingUris.size() > 0) {
                            // Process the next remaining images
                            cropNext();
                        }else {
                            // Send the list back to the caller
                            Intent mediaData =  new Intent();
                            mediaData.putExtra("cropped_images", croppedUris);
                            setResult(Activity.RESULT_OK, mediaData);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }else {
                        // Send the list back to the caller
                        Intent mediaData =  new Intent();
                        mediaData.putExtra("cropped_images", croppedUris);
                        setResult(Activity.RESULT_OK, mediaData);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }else {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Dialog can = new ConfirmationDialog(this, getString(R.string.moment_editor_cancel_title),
                getString(R.string.moment_editor_cancel_message));

        if (can.getWindow() != null) {
            can.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            can.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views inflated by setContentView use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_carousel_crop);
        applyStatusBarColor();

        // Grab URIs to process
        pendingUris = getIntent().getParcelableArrayListExtra("selected_images");

        // With no image, no crop starts and only the cancel dialog is shown.
        if (pendingUris.size() > 0) {
            // Only the head is started here; every later crop is started from onActivityResult.
            cropNext();
        }else {
            onBackPressed();
        }
    }
}
