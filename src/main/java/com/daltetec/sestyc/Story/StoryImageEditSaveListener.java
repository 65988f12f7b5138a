package com.daltetec.sestyc.Story;

import android.app.Activity;
import android.graphics.Bitmap;

import app.story.StoryImageStore;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;

/**
 * Receives the flattened image from StoryImageEdit's finish button. The edited image replaces the
 * story image in StoryImageStore, where ImageStore (and so StoryImageResult, on resume) and
 * UploadStoryImageService read it, and the editor closes.
 */
class StoryImageEditSaveListener implements OnSaveBitmap {
    final Activity activity;

    StoryImageEditSaveListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        new StoryImageStore(activity).saveStoryImage(bitmap);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
