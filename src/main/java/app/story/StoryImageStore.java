/*
 * Keeps a count of stories being uploaded, plus the path of one saved story image, in the app's
 * shared preferences under UPLOADING_STORY and STORY_IMAGE_ENCODE. saveStoryImage writes the
 * bitmap to a private JPEG file and stores its path, which getStoryImagePath reads back.
 */
package app.story;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;

import app.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoryImageStore {
    final Context context;

    public StoryImageStore(Context context) {
        this.context = context;
    }

    /**
     * Never goes below zero: at zero the call leaves the stored value alone.
     */
    public void decrementUploadingCount() {
        if (getUploadingCount() > 0) AppPreferences.sharedPreferences(context).edit().putInt("UPLOADING_STORY", getUploadingCount() - 1).apply();
    }

    public void incrementUploadingCount() {
        AppPreferences.sharedPreferences(context).edit().putInt("UPLOADING_STORY", getUploadingCount() + 1).apply();
    }

    public int getUploadingCount() {
        return AppPreferences.sharedPreferences(context).getInt("UPLOADING_STORY", 0);
    }

    public void clearUploadingCount() {
        AppPreferences.sharedPreferences(context).edit().putInt("UPLOADING_STORY", 0).apply();
    }

    /**
     * Same effect as decrementUploadingCount: it lowers the count by one unless it is already
     * zero.
     */
    public void releaseUploadingStory() {
        if (getUploadingCount() > 0) AppPreferences.sharedPreferences(context).edit().putInt("UPLOADING_STORY", getUploadingCount() - 1).apply();
    }

    public void saveStoryImage(Bitmap image) {
        AppPreferences.sharedPreferences(context).edit().putString("STORY_IMAGE_ENCODE", saveBitmapToFile(image)).apply();
    }

    public String getStoryImagePath() {
        return Uri.parse(AppPreferences.sharedPreferences(context).getString("STORY_IMAGE_ENCODE", "")).getPath();
    }


    /**
     * Each call creates a new file in the app-private imageDir, named by the current millisecond
     * and written as JPEG at quality 100. An IOException is only logged and the path is still
     * returned, so the stored path may name a missing or partial file.
     */
    public String saveBitmapToFile(Bitmap bitmap) {

        ContextWrapper cw = new ContextWrapper(context);
        // app-private directory "imageDir"
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, System.currentTimeMillis() + "_tmp_image.jpg");
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.parse(mypath.getPath()).toString();
    }
}
