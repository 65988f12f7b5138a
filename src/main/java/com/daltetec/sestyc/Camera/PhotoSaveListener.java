package com.daltetec.sestyc.Camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.story.StoryImageStore;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Receives the finished text-mode image. It hides the progress bar, clearing the busy guard set in
 * onUploadTextClick. The message task returns the saved image path as the result. The story task
 * stores the image and crops it. The new-moment task hands it to SestycCameraImageResult.
 */
class PhotoSaveListener implements OnSaveBitmap {

    final SestycCustomCamera camera;

    PhotoSaveListener(SestycCustomCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {

        camera.progressBar.setVisibility(View.GONE);
        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();

        if (camera.taskType == camera.messageTaskCode) {
            // Use image saver to save the bitmap into image
            Intent i = new Intent();
            i.putExtra("format", "image");
            i.putExtra("image_path", camera.imageSaver.saveBitmap(bitmap));
            camera.setResult(Activity.RESULT_OK, i);
            camera.finish();
            camera.overridePendingTransition(0, 0);
        } else if (camera.taskType == 3) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
            StoryImageStore storyImageStore = new StoryImageStore(camera);
            storyImageStore.saveStoryImage(bitmap);
            // Crop the saved image
            camera.startCrop(Uri.fromFile(new File(storyImageStore.getStoryImagePath())));
        } else if (camera.taskType == camera.momentTaskCode) {
            camera.startImageResult(bitmap);
        }
    }

}
