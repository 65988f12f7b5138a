/*
 * Handles the bitmap rendered for upload: it hides the loading bar that also blocks back presses,
 * stores the image through the activity's StoryImageStore, starts the upload service and closes
 * the editor.
 */
package com.daltetec.sestyc.Activities.Main.UploadStory;

import android.graphics.Bitmap;
import android.view.View;

import com.daltetec.sestyc.Services.UploadStoryImageService;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;

class UploadCallback implements OnSaveBitmap {
    final StoryEditorActivity activity;
    UploadCallback(StoryEditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        activity.loadingBar.setVisibility(View.GONE);
        activity.imageFileStore.saveStoryImage(bitmap);
        UploadStoryImageService.startUpload(activity);
        activity.finish();
    }
}
