/*
 * Completes a filter save for MomentImageFilterActivity once PhotoEditor hands over the rendered
 * bitmap. It restores the Done button, writes the bitmap through ImageSaver, points the activity's
 * PostDraft at the new file, and closes the activity with RESULT_OK.
 */
package com.daltetec.sestyc.Moments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.util.ImageSaver;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;

import java.io.File;

class SaveListener implements OnSaveBitmap {
    final MomentImageFilterActivity activity;

    SaveListener(MomentImageFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {

        // Hiding the progress bar first also makes the activity accept back presses again.
        activity.progressBar.setVisibility(View.GONE);
        activity.finishButton.setVisibility(View.VISIBLE);

        ImageSaver imageSaver = new ImageSaver(activity);
        String filePath;
        File savedFile = new File(imageSaver.saveEditorImage(bitmap).getPath());
        filePath = savedFile.getPath();
        // Replacing the draft's image path is how the filtered image is handed on. The activity
        // result itself carries no data.
        activity.imageStorage.setImagePath(filePath);

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
