package com.daltetec.sestyc.Activities.Main.UploadStory;

import android.graphics.Bitmap;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;

class SaveCallback implements OnSaveBitmap {
    final StoryEditorActivity activity;
    SaveCallback(StoryEditorActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Time in seconds; for example, 1234567 ms gives "1234". It fills the date
        // columns and the file name.
        activity.saveBitmapToGallery(bitmap, String.valueOf(System.currentTimeMillis() / 1000));
    }
}
